/*
 * Holds the log window only through a weak reference and returns it only while it is still
 * reachable and not disposed, otherwise null.
 */
package norterex;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds a log window without keeping it alive.
 */
final class LogViewHolder implements LogViewAccess {
	@NotNull
	private final WeakReference<LogView> view;

	LogViewHolder (@NotNull LogView view) {
		this.view = new WeakReference<> (view);
	}

	@Nullable
	@Override
	public LogView getView () {
		final LogView logView = view.get ();
		return logView != null && !logView.isDisposed () ? logView : null;
	}
}
