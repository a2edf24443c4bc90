/*
 * Build outcomes, each with a label string equal to the constant's name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public enum BranchStatus {
  success("success"),
  failure("failure"),
  pending("pending"),
  other("other"),
  outdated("outdated");

  @NotNull
  public final String label;

  BranchStatus(@NotNull String label) {
    this.label = label;
  }
}
