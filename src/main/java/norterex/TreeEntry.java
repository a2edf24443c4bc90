package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The status of a submodule in the working tree: its paths, its index entry, how it changed and its commit.
 */
public final class TreeEntry {
    @NotNull private final FilePath name;
    @NotNull private final FilePath path;
    @Nullable private final IndexStatus indexEntry;
    @NotNull private final ChangeKind kind;
    @Nullable private final ObjectId ref;

    /**
     * @param name the path in the index
     * @param path the path in the working tree, which differs in case on case-insensitive file systems
     * @param ref  the commit checked out in the submodule
     */
    public TreeEntry(@NotNull FilePath name, @NotNull FilePath path, @Nullable IndexStatus indexEntry, @NotNull ChangeKind kind, @Nullable ObjectId ref) {
        this.name = name;
        this.path = path;
        this.indexEntry = indexEntry;
        this.kind = kind;
        this.ref = ref;
    }

    @NotNull
    public FilePath getName() {
        return name;
    }

    @NotNull
    public FilePath getPath() {
        return path;
    }

    @Nullable
    public IndexStatus getIndexEntry() {
        return indexEntry;
    }

    /** The index state of the submodule, null if it is not in the index. */
    @Nullable
    public Entry getEntry() {
        return indexEntry;
    }

    /** The path of the index entry. */
    @NotNull
    public FilePath getNode() {
        return name;
    }

    @NotNull
    public ChangeKind getKind() {
        return kind;
    }

    @Nullable
    public ObjectId getRef() {
        return ref;
    }

    @NotNull
    public EntryType getType() {
        return EntryType.SUBMODULE;
    }

    @NotNull
    public EntryType getEntryType() {
        return getType();
    }
}
