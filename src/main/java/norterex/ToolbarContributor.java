package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the items of a view to the tool bar that is being built.
 */
@FunctionalInterface
public interface ToolbarContributor {
    void contribute(@NotNull ControlHolder.Builder toolbar);
}
