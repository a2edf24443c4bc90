package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file of the working tree or index as the commit view lists it.
 */
interface CommitLogEntry {
    @NotNull
    Model getRepository();

    @NotNull
    NodeHandle getHandle();

    /** The path of the file in its repository. */
    @NotNull
    ContextRef getEntryPath();

    /** The path the file is shown under. */
    @NotNull
    ContextRef getContextRef();

    /** The path of the repository's root for files that are written as a whole. */
    @NotNull
    ContextRef getRootPath();

    @Nullable
    SubmoduleState getSubmoduleState();

    @Nullable
    RefOverride getRefOverride();
}
