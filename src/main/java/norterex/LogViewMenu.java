package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The branch menu of the log window: it acts on the commits selected in the graph.
 */
final class LogViewMenu {
	private final LogView view;
	private final LogGraphView graphView;

	LogViewMenu (@NotNull LogView view, @NotNull LogGraphView graphView) {
		this.view = view;
		this.graphView = graphView;
	}

	@NotNull
	Set getSelectedCommits () {
		return view.isDisposed () ? Set.of () : graphView.getSelectedCommits ();
	}
}
