package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A command of the log window that works on the window's input.
 */
abstract class LogViewAction extends Command {
	@NotNull protected final LogInputHandler input;

	protected LogViewAction (@NotNull String label, @NotNull LogInputHandler input) {
		super (label);
		this.input = input;
	}

	@Override
	protected boolean isAvailable () {
		return !input.isProcessingCommand ();
	}
}
