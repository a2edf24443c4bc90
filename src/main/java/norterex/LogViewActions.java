package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Shows in the log what the AI features report: refreshes the repository that got new notes and puts
 * their messages into the status bar.
 */
class LogViewActions implements AiNotesReporter {
	private final LogView view;

	LogViewActions(@NotNull LogView view) {
		this.view = view;
	}

	@Override
	public void onNote(@NotNull Model model) {
		view.refresh(true, Collections.singleton(RefreshEvent.ALL), RefreshMode.DEFAULT, model.getPath());
	}

	@Override
	public void onMessage(@NotNull String message) {
		view.statusBar.setText(message);
	}
}
