/*
 * Wraps a RuleIndex and answers which attribute keys apply to a path. A matcher from create is not
 * yet key-filtered. mapKeys may be applied only to such a matcher, and it yields a key-filtered
 * one, which is the only kind filterKeys accepts, so the calls must come in that order.
 * visitMatches walks the matching rules from the latest to the earliest and reports each key name
 * once.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Matches paths against attribute rules. In ignore-case mode the path is lower-cased before matching.
 */
public class RuleMatcher {
  private final RuleIndex rules;
  /**
   * Marks matchers produced by mapKeys or filterKeys; it is checked as a precondition by those two
   * methods.
   */
  private final boolean keyFiltered;
  private final boolean ignoreCase;

  /**
   * The resulting matcher is not key-filtered, so it can go through mapKeys.
   */
  @NotNull
  static RuleMatcher create(boolean ignoreCase, RuleIndex rules) {
    return new RuleMatcher(ignoreCase, rules, false);
  }

  @NotNull
  public static RuleMatcher mapKeys(@NotNull RuleMatcher matcher, @NotNull AttributeContext mapper) {
    if (matcher == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    else if (mapper == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    else {
      // A matcher from create is required; mapping a second time is rejected.
      Assertions.assertTrue(!matcher.keyFiltered);
      return new RuleMatcher(matcher.ignoreCase, RuleIndex.mapKeys(matcher.rules, mapper), true);
    }
  }

  @NotNull
  public static RuleMatcher filterKeys(@NotNull RuleMatcher matcher, @NotNull KeyMatcher filter) {
    if (matcher == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    else if (filter == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    else {
      // Requires a matcher from mapKeys or an earlier filterKeys, so filtering can be repeated.
      Assertions.assertTrue(matcher.keyFiltered);
      return new RuleMatcher(matcher.ignoreCase, RuleIndex.filterByKeys(matcher.rules, filter), true);
    }
  }

  private RuleMatcher(boolean ignoreCase, RuleIndex rules, boolean keyFiltered) {
    this.ignoreCase = ignoreCase;
    this.rules = rules;
    this.keyFiltered = keyFiltered;
  }

  public boolean isEmpty() {
    return this.rules.isEmpty();
  }

  public boolean matchesKey(@NotNull GitAttribute key) {
    if (key == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    else {
      return rules.containsKey(key);
    }
  }

  /**
   * Returns false as soon as the visitor rejects a key, and true when every matching key was
   * accepted or skipped. A non-null keysToIgnore is modified: every key name that is visited is
   * added to it, so keys it already held are never reported.
   */
  public boolean visitMatches(String path, KeyVisitor visitor, @Nullable Set keysToIgnore, @Nullable ContextRef context) {
    String relativePath = stripLeadingSlash(path);
    if (this.ignoreCase)
      relativePath = relativePath.toLowerCase();

    if (keysToIgnore == null) {
      keysToIgnore = new HashSet();
    }

    // A separate final copy is needed because relativePath is reassigned, which stops it from
    // being captured by the lambda.
    final String relativePathNonLambda = relativePath; // for lambda usage
    Logging.trace(context, () -> {
      return "  ... relativePath=" + relativePathNonLambda;
    });
    // The whole path is used as the directory key, so keyed rules are included only when their
    // normalized pattern equals this path.
    List rules = this.rules.rulesFor(relativePath);

    // Walking from the end visits the highest order first, so when several rules set the same key,
    // the latest rule wins.
    for(int i = rules.size() - 1; i >= 0; --i) {
      PatternRule rule = (PatternRule)rules.get(i);
      PatternRule match = findMatchingRule(relativePath, rule);
      if (match == null) {
        Logging.trace(context, () -> {
          return "  ... not matching: " + rule;
        });
      }
      else {
        Logging.trace(context, () -> {
          return "  ... matching: " + match;
        });
        GitAttribute[] keys = match.keys;

        for(int j = keys.length - 1; j >= 0; --j) {
          GitAttribute key = keys[j];
          String keyName = key.getName();
          // add returns false for a name already seen, so that key is skipped and traced;
          // otherwise the visitor gets the key, and a rejection stops the walk at once.
          if (!keysToIgnore.add(keyName))
          {
            Logging.trace(context, () -> {
              return "  ... keysToIgnore: " + keyName;
            });
          } else if (!visitor.accept(key, context))
            return false;
        }
      }
    }

    return true;
  }

  boolean isIgnoreCase() {
    return this.ignoreCase;
  }

  private static String stripLeadingSlash(String path) {
    return path.length() > 0 && path.charAt(0) == '/' ? path.substring(1) : path;
  }

  /**
   * Patterns containing a slash are tested against the whole path, and all others against the last
   * segment only; anything that is not a PatternRule gives null.
   */
  @Nullable
  private static PatternRule findMatchingRule(String path, Object ruleObj) {
    if (path.startsWith("/")) {
      path = path.substring(1);
    }

    if (ruleObj instanceof PatternRule) {
      PatternRule rule = (PatternRule)ruleObj;
      boolean hasSlashInPattern = rule.pattern.contains("/");
      String subpath = hasSlashInPattern ? path : baseName(path);
      return rule.matcher.matches(subpath) ? rule : null;
    }
    else {
      return null;
    }
  }

  /**
   * Returns the text after the last occurrence of the searched character, or the whole path when
   * it does not occur.
   */
  private static String baseName(String path) {
    int i = path.lastIndexOf(47);
    return i >= 0 ? path.substring(i + 1) : path;
  }
}
