/*
 * Callback for each attribute key that RuleMatcher.visitMatches reports; returning false stops the
 * visit.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface KeyVisitor {
  boolean accept(GitAttribute key, @Nullable ContextRef ref);
}
