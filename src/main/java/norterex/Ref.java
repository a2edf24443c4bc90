package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A file or submodule of a repository shown in the user interface.
 */
public interface Ref extends NodeHandle {
    @NotNull
    Model getModel();

    @NotNull
    String getName();

    @NotNull
    default String getDisplayName() {
        return getPath().getPathString();
    }
}
