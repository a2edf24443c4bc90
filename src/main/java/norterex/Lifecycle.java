package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Something that is disposed at some point and runs the registered actions then.
 */
public interface Lifecycle {
  void addOnDispose(@NotNull Runnable action);
}
