package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The working tree and index rows of a repository's log in the log window: they follow the mode the window's controller is in.
 */
final class LogModelHolder extends SelectionPolicy {
	@NotNull
	private final WtIndexController controller;

	LogModelHolder(@NotNull LogState repository, @NotNull WtIndexController controller) {
		super(controller.isEnabled(), controller.getMode());
		this.controller = controller;
	}

	@NotNull
	@Override
	public WtIndexMode getMode() {
		return controller.getMode();
	}
}
