/*
 * Branch matcher that accepts a name only when the regular expression matches all of it, not just
 * a part; its text is the pattern's source.
 */
package norterex;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Matches the branches whose whole name matches the pattern.
 */
public final class RegexMatcher implements BranchMatcher {
  @NotNull
  private final Pattern pattern;

  public RegexMatcher(@NotNull Pattern pattern) {
    this.pattern = pattern;
  }

  @Override
  public boolean matches(@NotNull String name) {
    return pattern.matcher(name).matches();
  }

  @Override
  public String toString() {
    return pattern.pattern();
  }
}
