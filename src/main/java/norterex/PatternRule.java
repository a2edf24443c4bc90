/*
 * One attribute rule: its source pattern, its keys, its text, its compiled matcher, and its
 * position in the order rules were added, which RuleIndex uses for sorting.
 */
package norterex;

import java.util.Arrays;

class PatternRule {
  final String pattern;
  final GitAttribute[] keys;
  final String text;
  final PathPattern matcher;
  final int order;

  /**
   * Compiles the pattern here, so every rule built this way gets its own matcher.
   */
  public PatternRule(String pattern, GitAttribute[] keys, String text, int order) {
    this(pattern, keys, text, PathPattern.compile(pattern), order);
  }

  /**
   * Lets a copy reuse an already compiled matcher; RuleIndex.mapKeys relies on this so it does not
   * recompile.
   */
  public PatternRule(String pattern, GitAttribute[] keys, String text, PathPattern matcher, int order) {
    this.pattern = pattern;
    this.keys = keys;
    this.text = text;
    this.matcher = matcher;
    this.order = order;
  }

  /**
   * This form shows up in the trace output of RuleMatcher.visitMatches.
   */
  @Override
  public String toString() {
    return this.pattern + "=" + Arrays.toString(this.keys);
  }
}
