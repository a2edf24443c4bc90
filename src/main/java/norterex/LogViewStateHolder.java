package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the latest repository state for the log window and refreshes the window's view of that repository when the
 * state asks for it.
 */
final class LogViewStateHolder extends StateHolder {
	@NotNull
	private final LogView view;

	LogViewStateHolder (@NotNull LogView view) {
		this.view = view;
	}

	@Override
	public void accept (@NotNull RepositoryModel model, boolean updateNotify) {
		super.accept (model, updateNotify);
		if (updateNotify) {
			UiThread.asyncExecFor (() -> view.refresh (false, Collections.singleton (RefreshEvent.ALL), RefreshMode.DEFAULT, model.getPath ()), view);
		}
	}
}
