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

    /** The state of the repository the entry belongs to. */
    @NotNull
    default OperationState getStatus() {
        // Every entry reports its repository model's selection kind; nothing is computed per
        // entry.
        return getModel().getSelectionKind();
    }

    @NotNull
    default String getDisplayName() {
        return getPath().getPathString();
    }
}
