package norterex;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The graph part of the log window as its controllers see it: the graph of the active repository, its selection,
 * layout and columns, and the roots it is to be loaded from.
 */
public final class LogGraphPanel implements LogGraphHost, LogRootsTarget, LogListener, LogDataSource, GraphListener {
	private static final Map<java.nio.file.Path, ReentrantLock> LOCKS = new ConcurrentHashMap<> ();

	private final LogModelState modelState;
	private final LogGraphView graphView;
	private final ProgressHandle progress;
	private final LayoutOptions options = LayoutOptions.DEFAULT;
	private final GraphColumns columns = GraphColumns.DEFAULT;
	private boolean disposed;
	@Nullable private LogContent savedContent;

	LogGraphPanel (@NotNull LogModelState modelState, @NotNull LogGraphView graphView, @NotNull ProgressHandle progress) {
		this.modelState = modelState;
		this.graphView = graphView;
		this.progress = progress;
	}

	/** One log of a repository is loaded at a time. */
	@NotNull
	@Override
	public LogLock lock (@NotNull RepoRef repository, @NotNull Progress progress) {
		final ReentrantLock lock = LOCKS.computeIfAbsent (repository.getPath (), path -> new ReentrantLock ());
		lock.lock ();
		return lock::unlock;
	}

	@NotNull
	@Override
	public LogSettings getSettings () {
		return LogRequest.DEFAULT::getLimit;
	}

	@NotNull
	@Override
	public LogListener getCache (boolean create) {
		return this;
	}

	@NotNull
	@Override
	public LogOptions getExecutor () {
		return options;
	}

	@NotNull
	@Override
	public ProgressHandle createReader (@NotNull LogLock lock) {
		return progress;
	}

	/** The log window shows no avatars, so none are loaded. */
	@Override
	public int loadGravatars (@NotNull Collection<CommitChange> commits) {
		return 0;
	}

	/** The graph shown: that of the active repository, null while none is loaded. */
	@Nullable
	public LogGraphRefresher getGraphModel () {
		return modelState.getNodeCache ();
	}

	@Nullable
	@Override
	public LogGraphRefresher getLogRefresher () {
		return getGraphModel ();
	}

	@NotNull
	public LogGraphView getSelectionModel () {
		return graphView;
	}

	@NotNull
	public LogGraphPanel getLayoutModel () {
		return this;
	}

	@NotNull
	public LayoutOptions getOptions () {
		return options;
	}

	@NotNull
	public GraphColumns getColumns () {
		return columns;
	}

	/** Shows the text in the progress while the graph of the repository is refreshed; closing clears it. */
	@NotNull
	public LogOutput openOutput (@NotNull RepoRef repository, @NotNull Progress progress) {
		return new LogOutput () {
			@Override
			public void setText (@NotNull String text) {
				progress.setText (text);
			}

			@Override
			public void close () {
				progress.setText (null);
				graphView.repaint ();
			}
		};
	}

	/** Loads the graph again when the roots chosen for it changed what it is to show. */
	@Override
	public void saveState (@NotNull LogContent content, @NotNull Set<ObjectId> extraRoots, boolean recyclableCommits) {
		final boolean changed = savedContent != null && !savedContent.equals (content);
		savedContent = content;
		if (changed) {
			modelState.refreshActive (true);
		}
	}

	@NotNull
	@Override
	public Loader createLoader (@NotNull LoadMode mode, boolean force, @Nullable Object selection, @NotNull Set<?> keptCommits) {
		return new Loader (() -> modelState.refreshActive (force));
	}

	@Override
	public void graphChanged (@NotNull OverlapInput graph, boolean complete) {
		UiThread.execute (graphView::repaint);
	}

	/** The graph view's listeners may stop the layout, as once the window is closed. */
	@Override
	public boolean onRow (int row, @NotNull CacheWalker walker, @NotNull CommitGraphEngine engine) throws GitException {
		return graphView instanceof GraphListener listener && listener.onRow (row, walker, engine);
	}

	public void updateStatistics () {
		graphView.repaint ();
	}

	public void updateWorkingTree () {
		graphView.repaint ();
	}

	public void reset () {
		graphView.repaint ();
	}

	@Override
	public void refresh () {
		graphView.repaint ();
	}

	@Override
	public boolean isDisposed () {
		return disposed;
	}

	void dispose () {
		disposed = true;
	}
}
