package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Handles a command in the environment it was created for; {@link #handle} tells whether it did.
 */
public abstract class CommandHandlerBase<T> {
  @NotNull
  protected final T environment;

  protected CommandHandlerBase(@NotNull T environment) {
    this.environment = environment;
  }

  protected abstract boolean handle(@NotNull T context);
}
