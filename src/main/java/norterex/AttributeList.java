/*
 * Keeps an ordered, growable list of rule matchers, each paired with the context it applies to,
 * and serves them by index through the AttributeStore interface.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AttributeList implements AttributeStore {
  /**
   * Each pair stores the matcher as first and the path as second, so getAttributes reads first and
   * getPattern reads second.
   */
  private final List<ApiPair<RuleMatcher, ContextRef>> entries = new ArrayList<>();

  @Override
  public int size() {
    return entries.size();
  }

  @Override
  public @NotNull ContextRef getPattern(int i) {
    return entries.get(i).second;
  }

  @Override
  public @Nullable RuleMatcher getAttributes(int i) {
    return entries.get(i).first;
  }

  public void add(@NotNull ContextRef path, @NotNull RuleMatcher attributes) {
    entries.add(new ApiPair<>(attributes, path));
  }

  /**
   * Skips a null matcher, so every stored entry has a non-null matcher even though getAttributes
   * is declared nullable.
   */
  final void addIfPresent(@NotNull ContextRef path, @Nullable RuleMatcher attributes) {
    if (attributes != null) {
      entries.add(new ApiPair<>(attributes, path));
    }
  }

  /**
   * Every matcher in the group is filed under ContextRef.ROOT; the group's base is not added. The
   * cast is needed because AttributeSet.attributes is a raw List.
   */
  private void addGroup(@NotNull AttributeSet group) {
    for (RuleMatcher matcher : (List<RuleMatcher>)group.attributes) {
      entries.add(new ApiPair<>(matcher, ContextRef.ROOT));
    }
  }
}
