/*
 * Tracks the log window's input state and notifies change listeners when the graph selection, the
 * running-command count, the file index or watched repository paths change. Selection changes
 * arrive through the listener the constructor adds to the graph view. Path changes from a registry
 * this handler is registered with are moved onto the UI thread before listeners run. Queries read
 * the live state of the model, the graph view and the tree instead of caching it.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The input of the log window: the repository and tab the user works in, the selected commits, and whether a
 * command is running; it tells its listeners when any of that changes.
 */
final class LogInputHandler implements RefreshEventListener {
	private final LogView view;
	private final LogModelState modelState;
	private final TabSelection ids;
	private final LogGraphView graphView;
	private final LogTree logTree;
	private final Object usageTracker;
	private final List<Runnable> changeListeners = new ArrayList<> ();
	/**
	 * A count rather than a flag, so overlapping commands keep the window busy until the last one
	 * ends.
	 */
	private int runningCommands;
	private int fileIndex;

	LogInputHandler (@NotNull LogView view, @NotNull LogModelState modelState, @NotNull TabSelection ids, @NotNull LogGraphView graphView,
	                 @NotNull ChangeCoordinator changeCoordinator, @NotNull CommentsController commentsController,
	                 @NotNull TextComponents textComponents, @NotNull GraphSelection graphSelection,
	                 @NotNull RepositoryPreferences preferences, @NotNull LogTree logTree, @NotNull Object usageTracker) {
		this.view = view;
		this.modelState = modelState;
		this.ids = ids;
		this.graphView = graphView;
		this.logTree = logTree;
		this.usageTracker = usageTracker;
		graphView.addSelectionListener (this::fireChanged);
	}

	public void addChangeListener (@NotNull Runnable listener) {
		changeListeners.add (listener);
	}

	void fireChanged () {
		// Iterates over a copy, so a listener can add listeners while being notified without a
		// ConcurrentModificationException.
		for (Runnable listener : new ArrayList<> (changeListeners)) {
			listener.run ();
		}
	}

	/** Marks the start or end of a command run from this window. */
	void setProcessingCommand (boolean running) {
		// Clamped at zero: from 0, an end call stays at 0 instead of going to -1, so
		// isProcessingCommand stays false.
		runningCommands = Math.max (0, runningCommands + (running ? 1 : -1));
		fireChanged ();
	}

	/** Moves the selected file of the changes by delta files. */
	void moveFileSelection (int delta) {
		// Only the lower bound is kept here: from 1, a delta of -3 gives 0.
		fileIndex = Math.max (0, fileIndex + delta);
		fireChanged ();
	}

	int getFileIndex () {
		return fileIndex;
	}

	public boolean isProcessingCommand () {
		return runningCommands > 0;
	}

	@NotNull
	public String getStatusText () {
		final int count = graphView.getSelectedCommits ().size ();
		if (count == 0) {
			return "";
		}
		// One commit uses its own translated phrase; three give "3" followed by the translated
		// "commits selected".
		return count == 1 ? Translations.get ("1 commit selected") : count + " " + Translations.get ("commits selected");
	}

	@Nullable
	public LogState getSelectedRepository (boolean activeOnly) {
		final LogState repository = modelState.getActiveRepository ();
		// With no active repository and activeOnly false, falls back to the repository at the path
		// of the tree's active node, or null when that node or its entry is missing.
		if (repository == null && !activeOnly) {
			final LogTreeNode node = logTree.getActiveNode ();
			return node != null && node.getEntry () != null ? modelState.getRepositoryAt (node.getEntry ().getPath ()) : null;
		}
		return repository;
	}

	@NotNull
	public InputState getInputState () {
		final LogState repository = modelState.getActiveRepository ();
		return new InputState (repository != null ? repository.getRepositoryRef () : null, ids.getSelectedTabId ());
	}

	@NotNull
	public Set getSelectedCommits () {
		return graphView.getSelectedCommits ();
	}

	public void register (@NotNull RepositoryRegistry registry) {
		registry.addListener (this);
	}

	public void unregister (@NotNull RepositoryRegistry registry) {
		registry.removeListener (this);
	}

	@Override
	public void onPathsChanged (@NotNull Set changes) {
		// Registry events may arrive on another thread, so the listeners run asynchronously on the
		// UI thread, tied to the view.
		UiThread.asyncExecFor (this::fireChanged, view);
	}
}
