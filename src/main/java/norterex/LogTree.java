package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tree of repositories of the log window: per opened repository a tree of it and its submodules, the
 * selected nodes and the active one.
 */
final class LogTree {
	/** Told when the tree opened a repository node whose log is to be loaded. */
	interface NodeListener {
		void nodeOpened (@NotNull LogTreeNode node, @NotNull LogSource tree, @NotNull LogTarget target);
	}

	interface SelectionListener {
		void selectionChanged (@NotNull Set<LogTreeNode> selected);
	}

	@NotNull
	private final RepositoryRegistry registry;
	@NotNull
	private final Function<RepoRef, LogRefs> workingRefs;
	@NotNull
	private final StateTracker stateTracker;
	@NotNull
	private final NodeListener nodeListener;
	private final Lock lock = new ReentrantLock ();
	/** The repository node of each open repository; its parent is the node of its tree. */
	private final Map<FileStatus, LogTreeNode> roots = new LinkedHashMap<> ();
	private final Set<LogTreeNode> selected = new LinkedHashSet<> ();
	private final List<Runnable> activeChangeListeners = new CopyOnWriteArrayList<> ();
	private final List<SelectionListener> selectionListeners = new CopyOnWriteArrayList<> ();
	private final List<Command> toolbarCommands = new CopyOnWriteArrayList<> ();
	@Nullable
	private LogTreeNode activeNode;
	@Nullable
	private LogTarget pendingTarget;

	private LogTree (@NotNull RepositoryRegistry registry, @NotNull Function<RepoRef, LogRefs> workingRefs, @NotNull StateTracker stateTracker,
	                 @NotNull NodeListener nodeListener) {
		this.registry = registry;
		this.workingRefs = workingRefs;
		this.stateTracker = stateTracker;
		this.nodeListener = nodeListener;
	}

	@NotNull
	static LogTree create (@NotNull RepositoryRegistry registry, @NotNull Function<RepoRef, LogRefs> workingRefs, @NotNull StateTracker stateTracker,
	                       @NotNull NodeListener nodeListener, @NotNull Function<RepoRef, ObjectId> headIds, @NotNull LogModelProvider logModels) {
		return new LogTree (registry, workingRefs, stateTracker, nodeListener);
	}

	@NotNull
	public Lock getLock () {
		return lock;
	}

	@NotNull
	public List<LogSource> getTrees () {
		final List<LogSource> trees = new ArrayList<> ();
		for (LogTreeNode root : roots.values ()) {
			if (root.getTreeModel () != null) {
				trees.add (root.getTreeModel ());
			}
		}
		return trees;
	}

	@NotNull
	public LinkedHashSet<FileStatus> getRepositories () {
		return new LinkedHashSet<> (roots.keySet ());
	}

	/** The top-level nodes, one per tree of repositories. */
	@NotNull
	public Set<LogTreeNode> getNodes () {
		final Set<LogTreeNode> nodes = new LinkedHashSet<> ();
		for (LogTreeNode node : roots.values ()) {
			nodes.add (node.getParent ());
		}
		return nodes;
	}

	@NotNull
	public Set<LogTreeNode> getSelectedNodes () {
		return new LinkedHashSet<> (selected);
	}

	@Nullable
	public LogTreeNode getActiveNode () {
		return activeNode;
	}

	public void setPendingTarget (@Nullable LogTarget target) {
		pendingTarget = target;
	}

	/** Opens the repositories that are not open yet and returns those that are missing. */
	@NotNull
	public Set<FileStatus> open (@NotNull Set<FileStatus> repositories) {
		final Set<FileStatus> opened = new LinkedHashSet<> ();
		final Set<FileStatus> missing = new LinkedHashSet<> ();
		for (FileStatus repository : repositories) {
			if (!repository.isAvailable ()) {
				missing.add (repository);
				continue;
			}
			if (roots.containsKey (repository)) {
				continue;
			}
			final LogTreeSource tree = new LogTreeSource (repository.getPath (), this);
			final LogTreeNode node = new LogTreeNode (new LogTreeNode (null, tree, repository), null, repository);
			roots.put (repository, node);
			opened.add (repository);
			final LogTarget pending = pendingTarget;
			final LogTarget target = pending != null && pending.getTopLevelPath ().equals (repository.getPath ())
				? pending
				: tree.getRootTarget ();
			pendingTarget = null;
			nodeListener.nodeOpened (node, tree, target);
		}
		if (!opened.isEmpty ()) {
			activate (opened);
		}
		return missing;
	}

	/** Makes the first of the given open repositories the active one. */
	public void activate (@NotNull Set<FileStatus> repositories) {
		for (FileStatus repository : repositories) {
			final LogTreeNode node = roots.get (repository);
			if (node != null) {
				select (node);
				return;
			}
		}
	}

	public void remove (@NotNull Set<FileStatus> repositories) {
		boolean activeRemoved = false;
		for (FileStatus repository : repositories) {
			final LogTreeNode node = roots.remove (repository);
			if (node != null) {
				selected.remove (node);
				activeRemoved |= node == activeNode;
			}
		}
		if (activeRemoved) {
			activeNode = null;
			fireSelection ();
		}
	}

	@Nullable
	public LogTreeNode findNode (@NotNull LogState repository) {
		final Path path = repository.getTarget ().getTopLevelPath ();
		for (LogTreeNode node : roots.values ()) {
			final LogSource tree = node.getTreeModel ();
			if (tree != null && tree.getTopLevelPath ().equals (path)) {
				return node;
			}
		}
		return null;
	}

	public void select (@NotNull LogTreeNode node) {
		if (node == activeNode && selected.size () == 1 && selected.contains (node)) {
			return;
		}
		selected.clear ();
		selected.add (node);
		activeNode = node;
		final LogSource tree = node.getTreeModel ();
		if (tree != null) {
			node.setStatus (new LogViewStatusEntry (tree.getActiveTarget ()));
		}
		fireSelection ();
	}

	/** Updates the checkouts the state tracker knows of the open repositories from their loaded logs. */
	public void updateSelection () {
		for (LogTreeNode node : roots.values ()) {
			final LogSource tree = node.getTreeModel ();
			if (tree == null) {
				continue;
			}
			final LogRefs refs = workingRefs.apply (tree.getActiveTarget ().getRepositoryRef ());
			if (refs != null) {
				stateTracker.setCheckout (tree.getActiveTarget ().getPath (), refs.getCurrentBranch ());
			}
		}
	}

	/** Opens the repositories that were open when the window was closed the last time. */
	public void restoreState () {
		final Set<FileStatus> open = registry.getOpenRepositories ();
		if (!open.isEmpty ()) {
			open (open);
		}
	}

	public void addActiveChangeListener (@NotNull Runnable listener) {
		activeChangeListeners.add (listener);
	}

	/** Sets the listener that keeps the tree's toolbar commands in step with the selection. */
	public void setTreeListener (@NotNull SelectionListener listener) {
		addSelectionListener (listener, true);
	}

	/** Adds a command to the toolbar of the tree; locations without a command give none. */
	public void addToolbarContribution (@Nullable Command command) {
		if (command != null && !toolbarCommands.contains (command)) {
			toolbarCommands.add (command);
		}
	}

	public void addSelectionListener (@NotNull SelectionListener listener, boolean notifyNow) {
		selectionListeners.add (listener);
		if (notifyNow) {
			listener.selectionChanged (getSelectedNodes ());
		}
	}

	public void dispose () {
		activeChangeListeners.clear ();
		selectionListeners.clear ();
		roots.clear ();
		selected.clear ();
		activeNode = null;
	}

	private void fireSelection () {
		final Set<LogTreeNode> nodes = getSelectedNodes ();
		for (SelectionListener listener : selectionListeners) {
			listener.selectionChanged (nodes);
		}
		for (Runnable listener : activeChangeListeners) {
			listener.run ();
		}
	}
}
