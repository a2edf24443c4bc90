/*
 * Holds a tuning and limits pair for whole lines, another pair for changes inside lines, and the
 * inner-changes flag. Any null argument is replaced by the matching DEFAULT. equals and hashCode
 * cover all five fields, so two settings built alike compare equal.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a line diff is computed: the algorithm tuning and cost limits for the lines and for the changes inside lines.
 */
public final class DiffSettings {
  @NotNull
  private final Tuning tuning;
  @NotNull
  private final Limits limits;
  @NotNull
  private final Tuning innerTuning;
  @NotNull
  private final Limits innerLimits;
  private final boolean innerChanges;

  public DiffSettings(@Nullable Tuning tuning, @Nullable Limits limits, @Nullable Tuning innerTuning, @Nullable Limits innerLimits, boolean innerChanges) {
    // After these fallbacks the getters never return null. Settings built with null and with
    // DEFAULT are equal, since both hold the same DEFAULT instances.
    this.tuning = tuning != null ? tuning : Tuning.DEFAULT;
    this.limits = limits != null ? limits : Limits.DEFAULT;
    this.innerTuning = innerTuning != null ? innerTuning : Tuning.DEFAULT;
    this.innerLimits = innerLimits != null ? innerLimits : Limits.DEFAULT;
    this.innerChanges = innerChanges;
  }

  @NotNull
  public Tuning getTuning() {
    return tuning;
  }

  @NotNull
  public Limits getLimits() {
    return limits;
  }

  /**
   * Accepts nulls: two nulls are equal, one null and one settings object are not.
   */
  public static boolean isEqual(@Nullable DiffSettings a, @Nullable DiffSettings b) {
    return Objects.equals(a, b);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof DiffSettings other)) {
      return false;
    }
    // Tuning values are compared by reference with ==, limits through their equals method.
    return tuning == other.tuning && limits.equals(other.limits) && innerTuning == other.innerTuning
           && innerLimits.equals(other.innerLimits) && innerChanges == other.innerChanges;
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields that equals compares.
    return Objects.hash(tuning, limits, innerTuning, innerLimits, innerChanges);
  }

  @Override
  public String toString() {
    return "tuning=" + tuning + ";limits=" + limits + ";innerTuning=" + innerTuning + ";innerLimits=" + innerLimits + ";innerChanges=" + innerChanges;
  }
}
