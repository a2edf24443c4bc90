package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file or submodule of a working tree with its states in the working tree, the index and Git LFS.
 */
public interface WorkingTreeFile {
    @NotNull
    String getName();

    @NotNull
    String getPathString();

    @NotNull
    Ref getRef();

    /**
     * A null state means that side has no change; WorkingTreeView treats it like NONE.
     */
    @Nullable
    FileState getChangeType();

    @Nullable
    FileState getWtType();

    @Nullable
    FileState getIndexType();

    @Nullable
    EntryType getEntryType();

    @Nullable
    SubmoduleState getState();

    @NotNull
    LockInfo getLock();
}
