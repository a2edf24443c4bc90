package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The id of a review comment or pull request: the hash of the object it was stored as.
 */
public final class CommentLocation {
    @NotNull
    private final ObjectId id;

    public CommentLocation(@NotNull ObjectId id) {
        this.id = id;
    }

    @Nullable
    public static CommentLocation parse(@NotNull String text, @NotNull ObjectIdFactory mode) {
        final ObjectId id = mode.fromStringOrNull(text.trim());
        return id != null ? new CommentLocation(id) : null;
    }

    @NotNull
    public String getName() {
        return id.name();
    }

    /** The abbreviated id, for display. */
    @NotNull
    public String getValue() {
        return ObjectIdFactory.abbreviate(id);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CommentLocation other && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return getName();
    }
}
