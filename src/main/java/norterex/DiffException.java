package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Computing the diff of two texts failed or was cancelled.
 */
public class DiffException extends RequestCancelledException {
  /**
   * Since this is a RequestCancelledException, code that handles cancellation catches it as well.
   */
  public DiffException(@NotNull Throwable cause) {
    super(cause);
  }
}
