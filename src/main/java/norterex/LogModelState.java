/*
 * Keeps the repository trees loaded for a log window, which one is active, and a thread state per
 * repository path, and answers lookups of repositories and their graphs by path. Adding a tree
 * makes the refresh manager monitor its top-level path; clear cancels pending queue jobs, stops
 * each such monitor and empties the list. Changing the active tree, or clearing while one is
 * active, calls each repository listener synchronously with a list holding the active repository,
 * or an empty list. attach binds the window's tree and worktree manager after construction.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The loaded trees of repositories of a log window and which of them is active; tells its listeners when the
 * active repository changes.
 */
final class LogModelState implements ThreadStore, RefresherRegistry {
	@NotNull
	private final WtIndexController wtIndexController;
	@NotNull
	private final LogRefreshManager refreshManager;
	@NotNull
	private final Executor executor;
	@NotNull
	private final LogView view;
	@NotNull
	private final LogCommandFactory commandFactory;
	@NotNull
	private final ProgressJobQueue taskQueue;
	/**
	 * Copy-on-write, so findTree and clear iterate a snapshot while other threads add trees.
	 */
	private final List<LogSource> trees = new CopyOnWriteArrayList<> ();
	private final List<Consumer<List<LogState>>> repositoriesListeners = new CopyOnWriteArrayList<> ();
	/**
	 * Keyed by the repository path; storeThread removes the entry for a null thread, since this
	 * map takes no null values.
	 */
	private final Map<Path, ThreadState> threads = new ConcurrentHashMap<> ();
	/**
	 * Volatile because other threads read it; readers copy it to a local once so the null check
	 * and the use see the same tree.
	 */
	@Nullable
	private volatile LogSource activeTree;
	@Nullable
	private LogTree logTree;
	@Nullable
	private WorktreeManager worktreeManager;

	LogModelState (@NotNull WtIndexController wtIndexController, @NotNull LogRefreshManager refreshManager, @NotNull Executor executor,
	               @NotNull LogView view, @NotNull LogCommandFactory commandFactory, @NotNull ProgressJobQueue taskQueue) {
		this.wtIndexController = wtIndexController;
		this.refreshManager = refreshManager;
		this.executor = executor;
		this.view = view;
		this.commandFactory = commandFactory;
		this.taskQueue = taskQueue;
	}

	/** Loads the log of the active repository again. */
	void refreshActive (boolean force) {
		// A forced refresh goes straight to the view; otherwise the refresh manager is asked to
		// schedule one.
		if (force) {
			view.refresh (true, java.util.Collections.singleton (RefreshEvent.ALL), RefreshMode.DEFAULT, null);
		}
		else {
			refreshManager.requestRefresh (false, java.util.Collections.singleton (RefreshEvent.ALL), null);
		}
	}

	/** Binds the state to the window's tree of repositories and its worktree watcher. */
	void attach (@NotNull LogTree logTree, @NotNull WorktreeManager worktreeManager) {
		this.logTree = logTree;
		this.worktreeManager = worktreeManager;
	}

	@NotNull
	List<LogSource> getTrees () {
		// Returns a copy, so callers cannot change the held list.
		return new ArrayList<> (trees);
	}

	void addTree (@NotNull LogSource tree) {
		// Containment uses equals, so a tree already held is neither added again nor monitored a
		// second time.
		if (!trees.contains (tree)) {
			trees.add (tree);
			refreshManager.monitor (tree.getTopLevelPath ());
		}
	}

	/** The tree whose top-level repository contains the path, null if none is loaded. */
	@Nullable
	LogSource findTree (@NotNull Path path) {
		LogSource found = null;
		// Picks the matching tree with the deepest top-level path: for trees at /a and /a/sub and
		// the path /a/sub/x both match, and /a/sub wins with 2 name elements against 1.
		// Path.startsWith compares whole elements, so /ab does not match /a.
		for (LogSource tree : trees) {
			if (path.startsWith (tree.getTopLevelPath ()) &&
				(found == null || tree.getTopLevelPath ().getNameCount () > found.getTopLevelPath ().getNameCount ())) {
				found = tree;
			}
		}
		return found;
	}

	@Nullable
	LogState getRepositoryAt (@NotNull Path path) {
		final LogSource tree = findTree (path);
		return tree != null ? tree.getRepositoryAt (path) : null;
	}

	@Nullable
	LogState getActiveRepository () {
		final LogSource tree = activeTree;
		return tree != null ? tree.getRepository (tree.getActiveTarget ()) : null;
	}

	/** The graph of the active repository, null while none is loaded. */
	@Nullable
	LogGraphRefresher getNodeCache () {
		final LogState repository = getActiveRepository ();
		return repository != null ? repository.getGraphModel () : null;
	}

	@Nullable
	@Override
	public LogGraphRefresher get (@NotNull RepoRef repo) {
		final LogState repository = getRepositoryAt (repo.getPath ());
		// Only a repository whose own path equals the requested one counts; a path inside a
		// repository but not at its root gives null.
		return repository != null && repository.getRepositoryRef ().getPath ().equals (repo.getPath ()) ? repository.getGraphModel () : null;
	}

	@Nullable
	@Override
	public ThreadState findThread (@NotNull RepoRef repo) {
		return threads.get (repo.getPath ());
	}

	@Override
	public void storeThread (@NotNull RepoRef repo, @Nullable ThreadState thread) {
		if (thread != null) {
			threads.put (repo.getPath (), thread);
		}
		else {
			threads.remove (repo.getPath ());
		}
	}

	/** Makes the tree the active one; returns whether that changed anything. */
	boolean setActiveTree (@Nullable LogSource tree) {
		// Identity check: setting the same tree again fires nothing and returns false.
		if (tree == activeTree) {
			return false;
		}
		if (tree != null) {
			// A new active tree is also registered and monitored.
			addTree (tree);
		}
		activeTree = tree;
		final LogState active = getActiveRepository ();
		fireRepositoriesChanged (active != null ? List.of (active) : List.of ());
		return true;
	}

	void addRepositoriesListener (@NotNull Consumer<List<LogState>> listener) {
		repositoriesListeners.add (listener);
	}

	void clear () {
		// Pending jobs are cancelled before monitoring stops; listeners hear of the clear only
		// when a tree was active.
		taskQueue.cancelPending ();
		trees.forEach (tree -> refreshManager.stopMonitoring (tree.getTopLevelPath ()));
		trees.clear ();
		if (activeTree != null) {
			activeTree = null;
			fireRepositoriesChanged (List.of ());
		}
	}

	/** The load task a task of a queue runs, null when it runs something else. */
	@Nullable
	static LogLoadTask getLoadTask (@NotNull Runnable task) {
		// Null when the queue's job for the task is not a log load.
		return ProgressJobQueue.getJob (task) instanceof LogLoadTask loadTask ? loadTask : null;
	}

	private void fireRepositoriesChanged (@NotNull List<LogState> changed) {
		// Listeners run on the caller's thread, in the order they were added.
		for (Consumer<List<LogState>> listener : repositoriesListeners) {
			listener.accept (changed);
		}
	}
}
