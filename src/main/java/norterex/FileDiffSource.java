package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A changed entry of a repository whose two sides are compared: its path, its new value and the commit of its old side.
 */
interface FileDiffSource {
    @NotNull
    RepoRef getRepository();

    @NotNull
    ContextRef getContext();

    @NotNull
    HolderPair getHolder();

    /** Where the entry was before it was moved, null if it was not moved. */
    @Nullable
    FileLocation getFileLocation();
}
