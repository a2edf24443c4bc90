/*
 * Presents the active repository's commit graph in a canvas tab and tracks which commits are
 * selected in it. refresh rebuilds the graph through GraphBuilder from the active repository's
 * roots, then update loads it into the log model on the UI thread, takes over the table's
 * selection if the view has none, selects a commit navigation was waiting for, repaints and
 * notifies listeners. The inner GraphView holds the selection and the listener lists other parts
 * register with, and GraphNavigation changes the selection on request. clear drops the selection
 * and tells model listeners; dispose also empties the listener lists and disposes the canvas.
 */
package norterex;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The graph part of the log window: it owns the graph view, its tab and the panel the graph model is shown in,
 * and passes refreshes, clears and navigation to them.
 */
final class LogPresenter {
	private final LogModelState modelState;
	private final ProviderRouter providerRouter;
	private final UiExecutor uiExecutor;
	private final ProgressFrame progressFrame;
	private final WtIndexController wtIndexController;
	private final DebugLogPanel debugLogPanel;
	private final Color background;
	private final ProgressJobQueue taskQueue;
	private final Runnable focusUpdater;
	private final UiContext uiContext;
	private final CommandEnvironment environment;
	/**
	 * Holds selection and listeners; its control is set only when createTab's control is created.
	 */
	private final GraphView graphView = new GraphView ();
	private final GraphNavigation navigation = new GraphNavigation ();
	private final LogGraphPanel graphPanel;
	private final LogModel logModel = new LogModel ();
	@Nullable private ChangeCoordinator changeCoordinator;
	@Nullable private PullRequestRefresher refresher;
	@Nullable private GraphAnchors anchors;
	/**
	 * Set by each refresh and reset by clear.
	 */
	@Nullable private Object lastData;
	@Nullable private DoubleClickListener doubleClickListener;

	LogPresenter (@NotNull LogModelState modelState, @Nullable Object graphRenderer, @NotNull Object appContext,
	              @NotNull ProviderRouter providerRouter, @NotNull ProviderRouter reviewFeature, @NotNull LogModelState threadStore,
	              @NotNull CommandEnvironment environment, @NotNull UiExecutor uiExecutor, @NotNull LogModelState registry,
	              @NotNull ProgressFrame progressFrame, @NotNull WtIndexController wtIndexController, @NotNull Object defaultSelection,
	              @NotNull Object graphOptions, @NotNull DebugLogPanel debugLogPanel, @NotNull Color background,
	              @Nullable Object initialModel, @NotNull ProgressJobQueue taskQueue, @NotNull Runnable focusUpdater, @NotNull UiContext uiContext) {
		this.modelState = modelState;
		this.providerRouter = providerRouter;
		this.uiExecutor = uiExecutor;
		this.progressFrame = progressFrame;
		this.wtIndexController = wtIndexController;
		this.debugLogPanel = debugLogPanel;
		this.background = background;
		this.taskQueue = taskQueue;
		this.focusUpdater = focusUpdater;
		this.uiContext = uiContext;
		this.environment = environment;
		// The panel showing the graph model is built at construction, with its own section in the
		// progress frame.
		this.graphPanel = new LogGraphPanel (modelState, graphView, progressFrame.addSection (2, 200, "graph"));
	}

	@NotNull
	public LogGraphView getGraphView () {
		return graphView;
	}

	@NotNull
	public LogGraphPanel getGraphPanel () {
		return graphPanel;
	}

	@NotNull
	public GraphNavigation getNavigator () {
		return navigation;
	}

	@NotNull
	public TabView createTab (@NotNull TabSelection ids) {
		return new TabView ("graph", Translations.get ("Graph"), ids) {
			@NotNull
			@Override
			protected Control createControl (@NotNull Composite parent) {
				final Canvas canvas = new Canvas (parent, SWT.DOUBLE_BUFFERED | SWT.V_SCROLL | SWT.H_SCROLL);
				canvas.setBackground (background);
				// From here on getControl works and repaints reach the canvas.
				graphView.control = canvas;
				logModel.attach (canvas);
				// The callback reports whether it handled the commits: false while no double-click
				// listener is set, otherwise it runs a LogDoubleClickAction with that listener.
				logModel.setLoader (commits -> {
					if (doubleClickListener == null) {
						return false;
					}
					new LogDoubleClickAction (logModel, doubleClickListener).run ();
					return true;
				});
				// Replaces the view's selection with the table's selected commits, then tells
				// selection listeners.
				logModel.getTable ().addSelectionListener (e -> {
					graphView.selected.clear ();
					graphView.selected.addAll (logModel.getSelectedCommits ());
					graphView.fireSelectionChanged ();
				});
				canvas.addListener (SWT.FocusIn, e -> focusUpdater.run ());
				canvas.addListener (SWT.MenuDetect, e -> {
					// The handler is read when the event arrives, so one set after the tab was
					// built is used.
					final PopupMenuProvider handler = graphView.menuHandler;
					if (handler != null) {
						// The location is taken now because the menu is shown later.
						final Point location = new Point (e.x, e.y);
						// GTK sends MenuDetect before the MouseDown that selects the row under the pointer
						canvas.getDisplay ().asyncExec (() -> PopupMenus.showMenuAt ((menu, at) -> handler.fillMenu (new MenuBuilder (true, menu)), location, canvas));
					}
				});
				return canvas;
			}
		};
	}

	public void setDoubleClickListener (@NotNull DoubleClickListener listener) {
		this.doubleClickListener = listener;
	}

	public void connect (@NotNull ChangeCoordinator changeCoordinator, @NotNull PullRequestRefresher refresher, @NotNull GraphAnchors anchors) {
		this.changeCoordinator = changeCoordinator;
		this.refresher = refresher;
		this.anchors = anchors;
	}

	/** Reads the graph of the active repository anew from its roots, then shows it. */
	public void refresh (@NotNull RefreshMode mode, @Nullable Object data, @NotNull Object selection, @Nullable Object callback) throws GitException {
		lastData = data;
		final LogGraphRefresher graph = graphPanel.getGraphModel ();
		final LogState state = modelState.getActiveRepository ();
		// With no graph model or no active repository nothing is rebuilt, but the view is still
		// updated.
		if (graph != null && state != null) {
			GraphBuilder.build (graph, state.getStatusRoots (), java.util.Collections.emptySet (), s -> GraphOption.DEFAULT, mode, (LogViewSelection) selection,
			                    graphPanel.getColumns (), environment, LogViewFlags.create (), graphPanel.getOptions (), null, graphPanel, Progress.NONE, CancelToken.NONE);
		}
		// After a reset the view starts with no selection, so update takes over the table's
		// selection.
		if (mode == RefreshMode.RESET) {
			graphView.selected.clear ();
		}
		update ();
	}

	public void update () {
		UiThread.execute (() -> {
			final LogGraphRefresher graph = graphPanel.getGraphModel ();
			// Computed before load, since afterwards the model shows this graph and the test would
			// be false.
			final boolean newModel = graph != null && !logModel.isShowing (graph.getGraph ());
			if (graph != null) {
				logModel.load (graph.getGraph (), null, false, new DefaultGraphStyle (), false, new GraphRelations (RepositoryView.history, true), null, null);
			}
			// a reset left the view without selection: it takes the rows the table keeps selected
			if (graphView.selected.isEmpty () && !logModel.getSelectedCommits ().isEmpty ()) {
				graphView.selected.addAll (logModel.getSelectedCommits ());
				graphView.fireSelectionChanged ();
			}
			// A commit navigated to before it was loaded is selected now that the graph holds it.
			if (navigation.unshown != null && logModel.findCommit (navigation.unshown) != null) {
				navigation.select (navigation.unshown);
			}
			graphView.repaint ();
			// Model listeners hear only of a newly shown graph; update listeners hear of every
			// update.
			if (newModel) {
				// Copies of the lists let listeners add or remove listeners while being called.
				for (Consumer<LogGraphView> listener : new ArrayList<> (graphView.modelListeners)) {
					listener.accept (graphView);
				}
			}
			for (Consumer<LogGraphView> listener : new ArrayList<> (graphView.updateListeners)) {
				listener.accept (graphView);
			}
		}, graphView.control);
	}

	public void clearDetails () {
		graphView.selected.clear ();
		graphView.repaint ();
	}

	public void clear () {
		lastData = null;
		// No graph is displayed any more, and model listeners are told so as they would be of a
		// new model.
		graphView.displayed = null;
		clearDetails ();
		for (Consumer<LogGraphView> listener : new ArrayList<> (graphView.modelListeners)) {
			listener.accept (graphView);
		}
	}

	public void dispose () {
		// The panel goes first, then the listener lists are emptied; the canvas is disposed only
		// if it exists and is still alive.
		graphPanel.dispose ();
		graphView.selectionListeners.clear ();
		graphView.updateListeners.clear ();
		graphView.modelListeners.clear ();
		if (graphView.control != null && !graphView.control.isDisposed ()) {
			graphView.control.dispose ();
		}
	}

	/** Selects the commits navigated to in the graph view and tells its selection listeners. */
	final class GraphNavigation implements Navigator {
		// a commit navigated to before the graph shows it is selected once it does
		@Nullable private ObjectId unshown;

		@Override
		public void navigate (@NotNull NavigationRequest request) {
			select (request.getCommitId ());
		}

		/** Whether the graph shows the commit. */
		public boolean isShown (@NotNull ObjectId commitId) {
			return logModel.findCommit (commitId) != null;
		}

		public void navigateTo (@NotNull PendingTarget target) {
			// A target without a commit leaves the selection unchanged.
			if (target.getCommit () != null) {
				select (target.getCommit ());
			}
		}

		private void select (@NotNull ObjectId commitId) {
			// Lookup and selection happen inside the log model's invoke.
			logModel.invoke (() -> {
				final CommitChange row = logModel.findCommit (commitId);
				// A commit the graph does not hold yet is remembered for update to select later;
				// finding one forgets any earlier pending commit.
				unshown = row == null ? commitId : null;
				graphView.selected.clear ();
				// The selection always holds the commit, as the found row or as a placeholder
				// change built from the id, so selection listeners see it either way.
				graphView.selected.add (row != null ? row : new CommitChange (commitId, -1));
				if (row != null) {
					// Only a row present in the graph is selected in the table and scrolled to.
					logModel.select (row, true, SelectionMode.SET);
					logModel.showCommit (row);
				}
				graphView.fireSelectionChanged ();
				graphView.repaint ();
			});
		}
	}

	private static final class GraphView implements LogGraphView, GraphListener {
		/**
		 * Insertion-ordered, so copies of the selection keep the order commits were added in.
		 */
		private final Set<CommitChange> selected = new LinkedHashSet<> ();
		private final List<SelectionListener> selectionListeners = new ArrayList<> ();
		private final List<Consumer<LogGraphView>> updateListeners = new ArrayList<> ();
		private final List<Consumer<LogGraphView>> modelListeners = new ArrayList<> ();
		private final List<GraphListener> graphListeners = new ArrayList<> ();
		@Nullable private BiConsumer<List<CommitChange>, TaskSink> commitActionHandler;
		@Nullable private PopupMenuProvider menuHandler;
		@Nullable private Control control;
		@Nullable private DisplayedGraph displayed;

		/**
		 * No hit-testing of refs on a row here: the result is always null.
		 */
		@Nullable
		@Override
		public BranchSelection getRefAt (@NotNull Point point, @NotNull CommitChange commit) {
			return null;
		}

		@Nullable
		@Override
		public NoteEntry getNoteAt (@NotNull Point point, @NotNull CommitChange commit) {
			return null;
		}

		@NotNull
		@Override
		public Control getControl () {
			// Throws NullPointerException until createTab has built the canvas.
			return java.util.Objects.requireNonNull (control);
		}

		@Nullable
		@Override
		public DisplayedGraph getDisplayed () {
			return displayed;
		}

		@NotNull
		@Override
		public Set getSelectedCommits () {
			// A copy, so callers cannot change the selection.
			return new LinkedHashSet<> (selected);
		}

		@Override
		public void addSelectionListener (@NotNull SelectionListener listener) {
			selectionListeners.add (listener);
		}

		@Override
		public void addUpdateListener (@NotNull Consumer<LogGraphView> listener) {
			updateListeners.add (listener);
		}

		@Override
		public void addModelListener (@NotNull Consumer<LogGraphView> listener) {
			modelListeners.add (listener);
		}

		@Override
		public void repaint () {
			// Scheduled with the control on the UI thread; a missing or disposed control is
			// skipped.
			UiThread.execute (() -> {
				if (control != null && !control.isDisposed ()) {
					control.redraw ();
				}
			}, control);
		}

		@Override
		public void restoreState () {
			repaint ();
		}

		@Override
		public void addGraphListener (@NotNull GraphListener listener) {
			graphListeners.add (listener);
		}

		@Override
		public void setCommitActionHandler (@NotNull BiConsumer<List<CommitChange>, TaskSink> handler) {
			commitActionHandler = handler;
		}

		@Override
		public void setMenuHandler (@NotNull PopupMenuProvider handler) {
			menuHandler = handler;
		}

		@Override
		public boolean onRow (int row, @NotNull CacheWalker walker, @NotNull CommitGraphEngine engine) throws GitException {
			for (GraphListener listener : new ArrayList<> (graphListeners)) {
				// Listeners are asked in order, and the first that handles the row stops the rest.
				if (listener.onRow (row, walker, engine)) {
					return true;
				}
			}
			return false;
		}

		void fireSelectionChanged () {
			for (SelectionListener listener : new ArrayList<> (selectionListeners)) {
				listener.selectionChanged ();
			}
		}

		/** Runs the commit actions on the selected rows. */
		@Override
		public void runCommitActions (@NotNull TaskSink sink) {
			if (commitActionHandler != null) {
				// The handler gets a copy of the selection in insertion order; with no handler set
				// nothing runs.
				commitActionHandler.accept (new ArrayList<> (selected), sink);
			}
		}
	}
}
