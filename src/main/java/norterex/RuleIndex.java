/*
 * Stores pattern rules in the order they were added, and splits them into two groups. Rules whose
 * matcher matchesDirectory are indexed under their normalized pattern; all other rules are unkeyed
 * and apply to every lookup. rulesFor merges the unkeyed rules with the keyed ones for a
 * directory, ordered by rule order. mapKeys and filterByKeys build new indexes from an existing
 * one without changing it.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class RuleIndex {
  /**
   * Compares rules by their order field only; insertSorted uses it on lists already sorted by
   * order.
   */
  private static final Comparator ORDER_COMPARATOR = Comparator.comparingInt((PatternRule o) -> {
    return o.order;
  });
  /**
   * Every rule, kept in order; addRule requires each rule's order to equal its position here.
   */
  private final List rules = new ArrayList();
  /**
   * Rules with no directory key, which are returned for every lookup.
   */
  private final List unkeyedRules = new ArrayList();
  /**
   * Each value is either a single PatternRule or, once a second rule shares the key, a List of
   * them; readers must handle both forms, and any other form raises an exception.
   */
  private final Map rulesByKey = new HashMap();

  /**
   * Copies every rule with its keys passed through mapper, keeping the same pattern, text, matcher
   * and order.
   */
  public static RuleIndex mapKeys(@NotNull RuleIndex matcher, @NotNull AttributeContext mapper) {
    if (matcher == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    else if (mapper == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    else {
      RuleIndex mapped = new RuleIndex();
      // Identity lookup maps each original rule object to its single copy, so the rules list, the
      // unkeyed list and the keyed map of the result all share the same copies.
      IdentityHashMap copyMap = new IdentityHashMap();
      Iterator iter = matcher.rules.iterator();

      PatternRule copy;
      while(iter.hasNext()) {
        PatternRule orig = (PatternRule)iter.next();
        copy = new PatternRule(orig.pattern, mapper.mapKeys(orig.keys), orig.text, orig.matcher, orig.order);
        copyMap.put(orig, copy);
        mapped.rules.add(copy);
      }

      iter = matcher.unkeyedRules.iterator();

      PatternRule rule;
      while(iter.hasNext()) {
        rule = (PatternRule)iter.next();
        // Every unkeyed rule is also in rules, so the lookup is expected to succeed; the assertion
        // catches a rule that was never copied.
        mapped.unkeyedRules.add(Assertions.assertNotNull(copyMap.get(rule)));
      }

      iter = matcher.rulesByKey.keySet().iterator();

      while(true) {
        while(iter.hasNext()) {
          String key = (String)iter.next();
          // Keeps the single-rule versus list form of each entry; a list is rebuilt in its
          // original order.
          Object value = matcher.rulesByKey.get(key);
          Iterator listIter;
          if (value instanceof PatternRule) {
            rule = (PatternRule)value;
            mapped.rulesByKey.put(key, Assertions.assertNotNull(copyMap.get(rule)));
          } else {
            if (!(value instanceof List)) {
              throw new RuntimeException();
            }

            List list = new ArrayList();
            listIter = ((List)value).iterator();

            while(listIter.hasNext()) {
              PatternRule listRule = (PatternRule)listIter.next();
              list.add(Assertions.assertNotNull(copyMap.get(listRule)));
            }

            mapped.rulesByKey.put(key, list);
          }
        }

        return mapped;
      }
    }
  }

  @NotNull
  public static RuleIndex filterByKeys(@NotNull RuleIndex matcher, @NotNull KeyMatcher filter) {
    if (matcher == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    else if (filter == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    else {
      RuleIndex filtered = new RuleIndex();
      Iterator iter = matcher.rules.iterator();

      Object value;
      while(iter.hasNext()) {
        PatternRule rule = (PatternRule)iter.next();
        // Order within rules is preserved because the kept rules are appended in their original
        // sequence.
        if (matchesAnyKey(rule, filter)) {
          filtered.rules.add(rule);
        }
      }

      iter = matcher.unkeyedRules.iterator();

      PatternRule rule;
      while(iter.hasNext()) {
        rule = (PatternRule)iter.next();
        if (matchesAnyKey(rule, filter)) {
          filtered.unkeyedRules.add(rule);
        }
      }

      iter = matcher.rulesByKey.keySet().iterator();

      while(true) {
        while(true) {
          while(iter.hasNext()) {
            String key = (String)iter.next();
            value = matcher.rulesByKey.get(key);
            Iterator listIter;
            if (value instanceof PatternRule) {
              rule = (PatternRule)value;
              if (matchesAnyKey(rule, filter)) {
                // Re-indexing through indexRule drops keys whose rules were all filtered out, and
                // turns a list that shrinks to one rule back into a single entry.
                indexRule(key, rule, filtered.rulesByKey);
              }
            } else {
              if (!(value instanceof List)) {
                throw new GitRuntimeException();
              }

              listIter = ((List)value).iterator();

              while(listIter.hasNext()) {
                PatternRule listRule = (PatternRule)listIter.next();
                if (matchesAnyKey(listRule, filter)) {
                  indexRule(key, listRule, filtered.rulesByKey);
                }
              }
            }
          }

          if (filtered == null) {
            throw new IllegalStateException("@NotNull method must not return null");
          }

          return filtered;
        }
      }
    }
  }

  /**
   * Checks rules, which holds every rule, so an index with only keyed rules is not empty.
   */
  public boolean isEmpty() {
    return this.rules.size() == 0;
  }

  /**
   * Rules must be added in order, starting with order 0.
   */
  public void addRule(PatternRule rule) {
    // For example, after three rules have been added, the next one must have order 3.
    Assertions.assertTrue(rule.order == this.rules.size());
    this.rules.add(rule);
    // A rule is either keyed by its normalized pattern or unkeyed, never both.
    if (rule.matcher.matchesDirectory()) {
      indexRule(normalizeDir(rule.pattern), rule, this.rulesByKey);
    } else {
      this.unkeyedRules.add(rule);
    }

  }

  /**
   * The directory is normalized the same way as keys in addRule, so "/docs/" and "docs" look up
   * the same entry.
   */
  public List rulesFor(String dir) {
    String key = normalizeDir(dir);
    Object value = this.rulesByKey.get(key);
    // With no keyed rules for the directory, the shared unkeyed list itself is returned, so
    // callers must not modify it.
    if (value == null) {
      return this.unkeyedRules;
    }
    else {
      // Keyed rules are merged into a copy by order. For example, unkeyed orders [0, 2, 5] plus a
      // keyed rule with order 3 give [0, 2, 3, 5].
      ArrayList rules = new ArrayList(this.unkeyedRules);
      Iterator iter;
      if (value instanceof PatternRule) {
        PatternRule rule = (PatternRule)value;
        insertSorted(rule, rules);
      } else {
        if (!(value instanceof List)) {
          throw new RuntimeException();
        }

        iter = ((List)value).iterator();

        while(iter.hasNext()) {
          PatternRule rule = (PatternRule)iter.next();
          insertSorted(rule, rules);
        }
      }

      return rules;
    }
  }

  /**
   * Scans every rule's keys using equals; this takes time linear in the number of rules and their
   * keys.
   */
  public boolean containsKey(@NotNull GitAttribute key) {
    if (key == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    else {
      Iterator iter = rules.iterator();
      PatternRule rule;
      do {
        if (!iter.hasNext()) {
          return false;
        }
        rule = (PatternRule)iter.next();
      } while(!Arrays.asList(rule.keys).contains(key));

      return true;
    }
  }

  /**
   * The first rule under a key is stored bare, the second turns the entry into a mutable list, and
   * any later rules are appended to it.
   */
  private static void indexRule(String key, PatternRule rule, Map map) {
    Object value = map.get(key);
    Object list;
    if (value == null) {
      map.put(key, rule);
    } else if (value instanceof PatternRule) {
      list = new ArrayList(Arrays.asList(new PatternRule[]{(PatternRule)value, rule}));
      map.put(key, list);
    } else {
      if (!(value instanceof List)) {
        throw new RuntimeException();
      }

      ((Collection)value).add(rule);
    }
  }

  /**
   * Compares by key name, so different GitAttribute objects that share a name count as the same
   * key.
   */
  private static boolean matchesAnyKey(PatternRule rule, KeyMatcher filter) {
    GitAttribute[] allKeys = rule.keys;
    GitAttribute[] keys = allKeys;
    int count = allKeys.length;

    for(int i = 0; i < count; ++i) {
      GitAttribute key = keys[i];
      if (filter.containsKey(key.getName())) {
        return true;
      }
    }

    return false;
  }

  /**
   * If a rule with equal order is found, the new rule goes before it; otherwise it goes at the
   * insertion point recovered from binarySearch's negative result.
   */
  private static void insertSorted(PatternRule rule, List list) {
    int ins = Collections.binarySearch(list, rule, ORDER_COMPARATOR);
    if (ins >= 0) {
      list.add(ins, rule);
    }
    else {
      list.add(-(ins+1), rule);
    }
  }

  /**
   * Strips at most one leading slash and one trailing slash, so "/docs/" becomes "docs" while
   * "//docs" becomes "/docs".
   */
  private static String normalizeDir(String path) {
    if (path.startsWith("/")) {
      path = path.substring(1);
    }

    if (path.endsWith("/")) {
      path = path.substring(0, path.length() - 1);
    }

    return path;
  }
}
