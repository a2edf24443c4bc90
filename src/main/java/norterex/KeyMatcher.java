/*
 * Tests whether a string key belongs to some set of keys.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface KeyMatcher {
  boolean containsKey(@NotNull String key);

  /**
   * Matches every key, including the empty string.
   */
  KeyMatcher ALWAYS = key -> true;
}
