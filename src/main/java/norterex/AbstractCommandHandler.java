/*
 * Gates command handling on the context's processing state: the final handle rejects a context
 * that is already processing a command unless the subclass opts in through allowsWhileProcessing,
 * and otherwise delegates to handleIfEnabled.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractCommandHandler extends CommandHandlerBase<CommandContext> {
  protected abstract boolean handleIfEnabled(@NotNull CommandContext context);

  protected AbstractCommandHandler(@NotNull CommandContext environment) {
    super(environment);
  }

  @Override
  protected final boolean handle(@NotNull CommandContext context) {
    if (context.isProcessingCommand() && !this.allowsWhileProcessing()) {
      return false;
    } else {
      return this.handleIfEnabled(context);
    }
  }

  /**
   * Defaults to false; subclasses override it to run while another command is in progress.
   */
  protected boolean allowsWhileProcessing() {
    return false;
  }
}
