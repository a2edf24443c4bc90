/*
 * Log updater that ignores the log state and cancel token and supplies an update built from false,
 * false and null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class EmptyUpdater implements LogUpdater {
  @Override
  @NotNull
  public UpdateSupplier updateForNewLog(LogState state, CancelToken cancelToken) {
    UpdateSupplier supplier = () -> new LogUpdate(false, false, null);
    if (supplier == null) {
        reportNull(0);
    }

    return supplier;
  }

  private static void reportNull(int i) {
    String msg = String.format("@NotNull method must not return null");
    throw new IllegalStateException(msg);
  }
}
