/*
 * Single-method test of a branch name, used as the rule type by the branch configuration.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface BranchMatcher {
  boolean matches(@NotNull String name);
}
