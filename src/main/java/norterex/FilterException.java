package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A long-running Git filter process (e.g. Git LFS) could not be started or failed.
 */
public class FilterException extends GitException {
  /**
   * For a failure without an underlying exception.
   */
  public FilterException(@NotNull String message) {
    super(message);
  }

  /**
   * Keeps the exception that made the filter process fail as the cause.
   */
  public FilterException(@NotNull String message, @NotNull Throwable cause) {
    super(message, cause);
  }
}
