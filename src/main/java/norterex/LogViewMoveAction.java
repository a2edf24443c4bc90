package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Moves the file selection of the log window to the previous or next changed file.
 */
final class LogViewMoveAction extends LogViewAction {
	private final PathAction direction;

	private LogViewMoveAction (@NotNull PathAction direction, @NotNull LogInputHandler input) {
		super (Translations.get (direction == PathAction.NEXT ? "Next File" : "Previous File"), input);
		this.direction = direction;
	}

	@NotNull
	static LogViewAction create (@NotNull PathAction direction, @NotNull ActionHost actionHost, Object diffOpener, @NotNull LogInputHandler input) {
		return new LogViewMoveAction (direction, input);
	}

	@Override
	protected void onAction () {
		input.moveFileSelection (direction == PathAction.NEXT ? 1 : -1);
	}
}
