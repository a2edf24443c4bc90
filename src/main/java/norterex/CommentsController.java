/*
 * Fills a read-only text tab with what the providers report for the commits selected in the graph.
 * createTab builds the control lazily, and initialize must be called to run update on graph
 * selection changes and on provider events, which are passed to the UI thread first. update reads
 * the selection on the calling thread, fetches the items on the scheduler, and writes the text
 * back on the UI thread only if the selection is still the same.
 */
package norterex;

import java.util.Set;
import java.util.concurrent.Executor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The comments tab of the log window: the review comments of the selected commit, stored under its storage node.
 */
final class CommentsController {
	private final Object storage;
	private final ProviderRouter providerRouter;
	private final UiSettings appearance;
	private final LogGraphPanel graphPanel;
	private final LogGraphView graphView;
	private final GraphSelection graphSelection;
	private final Executor scheduler;
	private final UiContext uiContext;
	@Nullable private TextComponents textComponents;
	/**
	 * Null until the tab's control is created, and update does nothing until then.
	 */
	@Nullable private Text text;

	CommentsController (@NotNull Object storage, @NotNull ProviderRouter providerRouter, @NotNull UiSettings appearance,
	                    LogGraphPanel graphPanel, @NotNull LogGraphView graphView, @NotNull GraphSelection graphSelection,
	                    @NotNull Executor scheduler, @NotNull UiContext uiContext) {
		this.storage = storage;
		this.providerRouter = providerRouter;
		this.appearance = appearance;
		this.graphPanel = graphPanel;
		this.graphView = graphView;
		this.graphSelection = graphSelection;
		this.scheduler = scheduler;
		this.uiContext = uiContext;
	}

	public void setTextComponents (@NotNull TextComponents textComponents) {
		this.textComponents = textComponents;
	}

	@NotNull
	public TabView createTab (@NotNull TabSelection ids) {
		return new TabView ("comments", Translations.get ("Comments"), ids) {
			@NotNull
			@Override
			protected Control createControl (@NotNull Composite parent) {
				text = new Text (parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
				// Fills the new control at once instead of waiting for the next selection or
				// provider event.
				update ();
				return text;
			}
		};
	}

	public void initialize () {
		graphView.addSelectionListener (this::update);
		providerRouter.addListener (event -> UiThread.asyncExec (this::update));
	}

	/** Shows what the providers hold for the selected commits: their pull requests and review comments. */
	private void update () {
		// A local copy, so the background task and the UI callback write to the control that
		// existed when the update started.
		final Text control = text;
		final LogGraphRefresher graphModel = graphPanel.getGraphModel ();
		if (control == null || control.isDisposed () || graphModel == null) {
			return;
		}
		final Model model = graphModel.getCurrentLog ().getModel ();
		// This snapshot is compared with the live selection before display, so a slower answer for
		// an older selection is dropped.
		final Set<?> commits = graphView.getSelectedCommits ();
		scheduler.execute (() -> {
			final LogEntry entry = new LogEntry ();
			for (Object commit : commits) {
				// Each selected element is cast to CommitChange, and the items for all of them
				// collect in one entry whose text the tab shows.
				providerRouter.fetchItems (model, ((CommitChange) commit).getCommitId (), entry);
			}
			UiThread.asyncExecFor (() -> {
				// a later selection may have been answered first
				if (commits.equals (graphView.getSelectedCommits ())) {
					control.setText (entry.toString ());
				}
			}, control);
		});
	}
}
