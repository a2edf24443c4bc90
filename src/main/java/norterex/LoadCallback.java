package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Called once the graph has loaded a model; returns whether the view took the new state.
 */
@FunctionalInterface
interface LoadCallback {
  boolean loaded(@NotNull OverlapInput graph);
}
