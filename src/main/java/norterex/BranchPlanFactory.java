/*
 * Interface that builds an ApiPair plan from a request and a set of branches, taking a cancel
 * monitor and possibly throwing GitException.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface BranchPlanFactory {
   @NotNull
   ApiPair buildPlan(@NotNull PlanRequest request, @NotNull Set branches, @NotNull CancelMonitor monitor) throws GitException;
}
