package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows a branch in the log, selecting its commit.
 */
@FunctionalInterface
public interface BranchNavigator {
    void navigateTo(@NotNull Branch branch, @NotNull GraphSelectionHolder selection, @NotNull UiContext uiContext);
}
