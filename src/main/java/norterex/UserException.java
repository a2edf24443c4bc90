package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A failure the user can understand and act on, with a hint what to do.
 */
public class UserException extends GitException {
  public UserException(@NotNull String message, @NotNull String details) {
    super(message, details);
    markExpected();
  }
}
