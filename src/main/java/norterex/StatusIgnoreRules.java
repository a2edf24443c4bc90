/*
 * Builds an enum set of the given rules' kinds once, in of, and answers membership against that
 * set afterwards.
 */
package norterex;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The kinds of working tree entries that a status refresh leaves out.
 */
public final class StatusIgnoreRules {
  @NotNull
  private final Set<IgnoreKind> kinds = EnumSet.noneOf(IgnoreKind.class);

  private StatusIgnoreRules() {
  }

  @NotNull
  public static StatusIgnoreRules of(@NotNull StatusIgnoreRule... rules) {
    final StatusIgnoreRules result = new StatusIgnoreRules();
    for (StatusIgnoreRule rule : rules) {
      // Only the kind is kept, so duplicate kinds collapse; with no rules, ignores is false for
      // every kind.
      result.kinds.add(rule.kind());
    }
    return result;
  }

  public boolean ignores(@NotNull IgnoreKind kind) {
    return kinds.contains(kind);
  }
}
