/*
 * Callback that receives stored refs, object or symbolic, one at a time.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RefProcessor {
  void processRef(@NotNull StoredRef ref);
}
