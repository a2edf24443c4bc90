package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An annotated tag object: its id, the object it points to, the tagger and the message.
 */
public final class NoteKey {

    /** Whether the tag carries a signature (GPG, SSH or X.509). */
    public static boolean isSigned(@Nullable NoteKey tag) {
        // A null tag or a tag without a message counts as unsigned. Only the header lines of the
        // signature blocks are looked for.
        final String message = tag != null ? tag.message : null;
        return message != null && (message.contains("-----BEGIN PGP SIGNATURE-----")
                || message.contains("-----BEGIN SSH SIGNATURE-----") || message.contains("-----BEGIN SIGNED MESSAGE-----"));
    }

    /** Whether a tag has an annotated tag object. */
    public static boolean isAnnotated(@Nullable NoteKey tag) {
        // This is the same test as isValid: any tag object that exists counts.
        return tag != null;
    }

    /** Whether the tag object could be read. */
    public static boolean isValid(@Nullable NoteKey tag) {
        return tag != null;
    }

    @NotNull
    private final ObjectId id;
    @NotNull
    private final GitObjectType type;
    @NotNull
    private final ObjectId targetId;
    @Nullable
    private final PersonIdent tagger;
    @Nullable
    private final String message;

    public NoteKey(@NotNull ObjectId id, @NotNull GitObjectType type, @NotNull ObjectId targetId, @Nullable PersonIdent tagger, @Nullable String message) {
        this.id = id;
        this.type = type;
        this.targetId = targetId;
        this.tagger = tagger;
        this.message = message;
    }

    @NotNull
    public ObjectId getId() {
        return id;
    }

    /**
     * Returns the same id as getId.
     */
    @NotNull
    public ObjectId getKey() {
        return id;
    }

    /** The type of the object the tag points to. */
    @NotNull
    public GitObjectType getType() {
        return type;
    }

    /**
     * Returns the same value as getType, because the stored type is that of the target.
     */
    @NotNull
    public GitObjectType getTargetType() {
        return type;
    }

    @NotNull
    public ObjectId getTargetId() {
        return targetId;
    }

    /** The commit the tag points to, if its target is a commit. */
    @NotNull
    public ObjectId getCommitId() {
        // Returns the target id whatever its type, so check getType for a commit first.
        return targetId;
    }

    @Nullable
    public PersonIdent getTagger() {
        return tagger;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    /**
     * getValue and getOldValue both return the message.
     */
    @Nullable
    public String getValue() {
        return message;
    }

    /** The message of the tag, to be kept when the tag is moved. */
    @Nullable
    public String getOldValue() {
        return message;
    }
}
