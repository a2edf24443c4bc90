/*
 * Value of an attribute: either one of the two name-less markers SET and UNSET, or a named ref
 * whose display name equals its ref name. Only named values can be turned into a Location.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefValue {
  /**
   * The markers have a null refName and differ only in display name, so equals tells them apart by
   * displayName.
   */
  public static final RefValue SET = new RefValue(null, "SET");
  public static final RefValue UNSET = new RefValue(null, "UNSET");
  private final String refName;
  private final String displayName;

  public static RefValue fromName(String refName) {
    if (refName == null) {
      throw new IllegalArgumentException();
    } else {
      return new RefValue(refName, refName);
    }
  }

  private RefValue(@Nullable String name, String displayName) {
    this.refName = name;
    this.displayName = displayName;
  }

  @Override
  public boolean equals(Object o) {
    if (o != null && o.getClass() == this.getClass()) {
      RefValue other = (RefValue)o;
      // Two values are equal only when both fields match; fromName("SET") has a ref name and so is
      // not equal to SET.
      return Objects.equals(this.displayName, other.displayName) && Objects.equals(this.refName, other.refName);
    } else {
      return false;
    }
  }

  /**
   * Hashing only displayName is consistent with equals, because equal values always share a
   * display name.
   */
  @Override
  public int hashCode() {
    return this.displayName.hashCode();
  }

  @Override
  public String toString() {
    return this.displayName;
  }

  /** The location that the value names, null where it names none. */
  @Nullable
  public static Location toLocation(@NotNull RefValue value) {
    return value.refName == null || value.refName.isEmpty() ? null : Location.parse(value.refName);
  }

  @Nullable
  public String getRefName() {
    return this.refName;
  }
}
