/*
 * Refreshes the whole log window on the UI thread when hosting providers change, then recomputes
 * the graph anchors from the current log of the node cache.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Refreshes the log window when the hosting providers of its repositories have changed.
 */
final class LogViewProviderListener implements SourceChangeListener {
	@NotNull
	private final LogView view;

	LogViewProviderListener (@NotNull LogView view) {
		this.view = view;
	}

	@Override
	public void notifyChanged (@NotNull Object source) {
		UiThread.asyncExecFor (() -> {
			view.refresh (false, Collections.singleton (RefreshEvent.ALL), RefreshMode.DEFAULT, null);
			final LogGraphRefresher graph = view.logModelState.getNodeCache ();
			// With no graph loaded, the anchors are refreshed from null.
			view.graphAnchors.refresh (graph != null ? graph.getCurrentLog () : null);
			view.graphAnchors.update ();
		}, view);
	}
}
