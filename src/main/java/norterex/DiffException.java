package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Computing the diff of two texts failed or was cancelled.
 */
public class DiffException extends AiException2 {
  public DiffException(@NotNull Throwable cause) {
    super(cause);
  }
}
