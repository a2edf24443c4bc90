/*
 * Holds a list of rule matchers with an optional base matcher and the KeyMapper used to produce
 * them.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AttributeSet {
  public final @NotNull List attributes;
  public final @Nullable RuleMatcher base;
  public final @NotNull KeyMapper context;

  /**
   * Runs the base and each matcher through RuleMatcher.mapKeys with the same context, keeping the
   * list order. It then stores the mapped copies along with that context, so the caller's list is
   * not kept.
   */
  static AttributeSet create(@NotNull List<RuleMatcher> attributes, @Nullable RuleMatcher base, @NotNull KeyMapper context) {
    RuleMatcher newBase = base != null ? RuleMatcher.mapKeys(base, context) : null;
    List<RuleMatcher> newMatchers = new ArrayList<>();
    for (RuleMatcher matcher : attributes) {
      newMatchers.add(RuleMatcher.mapKeys(matcher, context));
    }
    return new AttributeSet(newMatchers, newBase, context);
  }

  /**
   * Stores the arguments as given, without mapping them.
   */
  AttributeSet(@NotNull List attributes, @Nullable RuleMatcher base, @NotNull KeyMapper context) {
    this.attributes = attributes;
    this.base = base;
    this.context = context;
  }
}
