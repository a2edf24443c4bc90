/*
 * Turns a pattern string into a matcher. Anchored patterns with no unescaped wildcard become
 * exact-literal matchers, a lone star matches any slash-free name, and everything else goes to
 * GlobPattern. An anchored pattern whose escapes are malformed becomes a matcher that never
 * matches, instead of throwing. matchesDirectory tells RuleIndex whether to key a rule by its
 * pattern.
 */
package norterex;

public abstract class PathPattern {
  public abstract boolean matchesDirectory();

  public abstract boolean matches(String path);

  public static PathPattern compile(String pattern) {
    // One trailing slash is ignored only for the anchoring test; the pattern passed on still keeps
    // it. For example, "docs/" gives basePattern "docs", which is not anchored, so it reaches
    // GlobPattern as "docs/".
    String basePattern = pattern.endsWith("/") ? pattern.substring(0, pattern.length() - 1) : pattern;
    // The anchoring check runs before the leading slash is removed, so "/x" counts as anchored. A
    // bare "/" is also anchored, and because it becomes "" after stripping, it compiles to
    // LiteralPattern("").
    boolean anchored = pattern.equals("/") || basePattern.contains("/");
    if (pattern.startsWith("/")) {
      pattern = pattern.substring(1);
    }

    // hasWildcards returns true only when no unescaped wildcard is present. For example, "/a\*b"
    // strips to "a\*b", passes the check, and unescapes to the literal "a*b".
    if (anchored && hasWildcards(pattern)) {
      String unescaped;
      try {
        unescaped = unescape(pattern);
      } catch (PathSyntaxException e) {
        return neverMatch();
      }
      return new LiteralPattern(unescaped);
    } else if (isStarOnly(pattern)) {
      return new AnyNameSegmentPattern();
    } else {
      return new GlobPattern(pattern);
    }
  }

  /**
   * Strings without a backslash are returned unchanged, with no copy made.
   */
  public static String unescape(String pattern) throws PathSyntaxException {
    if (!pattern.contains("\\")) {
      return pattern;
    }
    else {
      StringBuilder unescaped = new StringBuilder();
      boolean escaped = false;
      for (int i = 0; i < pattern.length(); ++i) {
        char c = pattern.charAt(i);
        // A backslash escapes the next character, including another backslash, so a doubled
        // backslash yields a single one.
        if (c == '\\' && !escaped)
          escaped = true;
        else {
          unescaped.append(c);
          escaped = false;
        }
      }

      // A backslash left pending at the end has nothing to escape, so the input is rejected.
      if (escaped)
        throw new PathSyntaxException("Path \"" + pattern + "\" ends with '\\'");

      return unescaped.toString();
    }
  }

  /**
   * Returns false as soon as it finds an unescaped special character, and true otherwise,
   * including for an empty string.
   */
  public static boolean hasWildcards(String pattern) {
    for (int i = 0; i < pattern.length(); ++i) {
      char c = pattern.charAt(i);
      boolean special = (c == '*' || c == '?' || c == '[' || c == ']');
      // The name is inverted: this flag is true when the character is not preceded by a backslash.
      // Only the one preceding character is checked, so in "\\*" the star counts as escaped.
      boolean escaped = !(i != 0 && pattern.charAt(i - 1) == '\\');
      if (special && escaped)
        return false;
    }

    return true;
  }

  private static PathPattern neverMatch() {
    return new NoMatchPattern();
  }

  private static boolean isStarOnly(String pattern) {
    return "*".equals(pattern);
  }
}
