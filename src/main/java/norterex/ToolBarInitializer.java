package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Fills the context menu of a tool bar.
 */
@FunctionalInterface
public interface ToolBarInitializer {
    void initialize(@NotNull MenuBuilder menu);
}
