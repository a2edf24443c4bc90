package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the changes of a file of a repository against the given state.
 */
@FunctionalInterface
public interface ChangeViewer {
    /** path: the file as the file table names it; root: the repository root it belongs to. */
    void show(@NotNull Object path, @NotNull Object root, @NotNull ResetTarget target);
}
