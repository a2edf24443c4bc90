/*
 * Immutable value that pairs a file change with exactly one of two outcomes: a matching tree
 * change or a skip detail. Equality and hashing cover all three fields.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChangeTarget {
  private final @NotNull FileChange change;
  private final @Nullable TreeChange match;
  private final @Nullable SkipDetail detail;

  public ChangeTarget(@NotNull FileChange change, @Nullable TreeChange match, @Nullable SkipDetail detail) {
    // Exclusive or: exactly one of match and detail must be non-null, so both set or both null
    // fail.
    Checks.check(match != null ^ detail != null);

    this.change = change;
    this.match = match;
    this.detail = detail;
  }

  @Override
  public boolean equals(Object other) {
    // Requires the exact same class, so a subclass instance never equals a ChangeTarget.
    if (other != null && other.getClass() == this.getClass()) {
      ChangeTarget that = (ChangeTarget) other;
      return Objects.equals(this.change, that.change)
        && Objects.equals(this.match, that.match)
        && Objects.equals(this.detail, that.detail);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // A null part contributes 0, matching the null-tolerant field comparison in equals.
    return this.change.hashCode()
      ^ (this.match != null ? this.match.hashCode() : 0)
      ^ (this.detail != null ? this.detail.hashCode() : 0);
  }

  @Override
  public String toString() {
    // Shows the change's ref followed by whichever outcome is set.
    return this.change.getRef() + "[" + (this.match != null ? this.match : this.detail) + "]";
  }

  public @NotNull FileChange getChange() {
    return this.change;
  }

  public @Nullable TreeChange getMatch() {
    return this.match;
  }

  public @Nullable SkipDetail getDetail() {
    return this.detail;
  }
}
