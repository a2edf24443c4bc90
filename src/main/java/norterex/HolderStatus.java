package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The state of a directory selected in the working tree view.
 */
public interface HolderStatus {
    /** Whether the directory is the root of a valid repository or submodule. */
    boolean isValid();

    @NotNull
    Flags getFlags();

    interface Flags {
        /** Whether the repository of the directory is loaded and no work is running on it. */
        boolean isReady();
    }
}
