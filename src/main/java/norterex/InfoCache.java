package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the information of a repository on first use and then hands out the same instance.
 */
final class InfoCache {
  private InfoValue value;

  @NotNull
  synchronized InfoValue getValue() {
    if (value == null) {
      value = new InfoValue();
    }
    return value;
  }
}
