/*
 * Holds one Git attribute as a required name and an optional RefValue, compares and hashes on
 * both, and prints itself in the .gitattributes notation for set, unset, unspecified and valued
 * attributes.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An attribute name together with its optional value.
 */
public class GitAttribute {
  private final String name;
  private final RefValue value;

  public GitAttribute(@NotNull String key, @Nullable RefValue value) {
    // A null key is refused with IllegalArgumentException before any field is assigned, so name is
    // never null afterwards.
    if (key == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    this.name = key;
    this.value = value;
  }

  @Override
  public boolean equals(Object o) {
    // Requires exactly the same runtime class, so an instance of a subclass never equals a plain
    // GitAttribute even with the same name and value.
    if (o != null && o.getClass() == this.getClass()) {
      GitAttribute other = (GitAttribute)o;
      return Objects.equals(this.name, other.name) && Objects.equals(this.value, other.value);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Matches equals: a null value hashes as the name alone, otherwise the name and value hashes
    // are XORed.
    return this.value != null ? this.name.hashCode() ^ this.value.hashCode() : this.name.hashCode();
  }

  @Override
  public String toString() {
    return this.describe();
  }

  public String getName() {
    return this.name;
  }

  @Nullable
  public RefValue getValue() {
    return this.value;
  }

  private String describe() {
    // SET and UNSET are matched by identity; for a name "text" the result is "text" for SET,
    // "-text" for UNSET, "!text" for null, and "text=" followed by the value's string for any
    // other value.
    if (this.value == RefValue.SET) {
      return this.name;
    } else if (this.value == RefValue.UNSET) {
      return "-" + this.name;
    } else {
      return this.value == null ? "!" + this.name : this.name + "=" + this.value;
    }
  }
}
