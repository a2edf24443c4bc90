/*
 * Read-only, index-addressed view of pairs of a context and an optional rule matcher; loading a
 * matcher may fail with IOException.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AttributeStore {
  int size();
  @NotNull ContextRef getPattern(int i);
  @Nullable RuleMatcher getAttributes(int i) throws IOException;
}
