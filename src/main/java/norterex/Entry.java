package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The status of a file or submodule in a tree: the change code and, for a submodule, its state.
 */
public interface Entry {
    @Nullable
    StatusCode getStatus();

    @Nullable
    SubmoduleState getState();
}
