package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the update of the log once it is asked for.
 */
@FunctionalInterface
interface UpdateSupplier {
  /**
   * Called only when the update is asked for.
   */
  @NotNull
  LogUpdate get();
}
