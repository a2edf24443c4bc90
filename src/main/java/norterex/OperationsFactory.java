/*
 * Builds a BranchPlanFactory for an optional model and flag; may return null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface OperationsFactory {
  @Nullable
  BranchPlanFactory createOperations(@Nullable Model model, boolean enabled);
}
