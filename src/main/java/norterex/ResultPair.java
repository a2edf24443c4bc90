/*
 * Immutable holder for two non-null contexts, built by BranchContext.pairOf within the package.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ResultPair
{
  @NotNull
  public final BranchContext first;

  @NotNull
  public final BranchContext second;

  ResultPair(@NotNull BranchContext first, @NotNull BranchContext second)
  {
    this.first = first;
    this.second = second;
  }
}
