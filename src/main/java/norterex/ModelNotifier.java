package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Is told that an operation has changed a node, so that the model reloads it.
 */
public interface ModelNotifier {
    /** For operations whose changes need no reload. */
    ModelNotifier NONE = (node, mode, recursive) -> {
    };

    void notifyChanged(@NotNull NodeHandle node, @NotNull AccessMode mode, boolean recursive);
}
