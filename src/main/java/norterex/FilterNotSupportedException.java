package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The filter does not speak the protocol of long-running filter processes.
 */
public class FilterNotSupportedException extends FilterException {
  public FilterNotSupportedException(@NotNull String filterName) {
    super("Filter '" + filterName + "' does not support the long-running filter process protocol");
  }
}
