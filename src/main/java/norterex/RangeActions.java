/*
 * Holds the commit range the log window shows, a selection with its commits and files, and passes
 * each change to the graph selection, after which the log actions update. show replaces the range
 * unless nothing changed. When show is given one commit and no files, loadFiles lists that
 * commit's changed paths with git diff-tree on the scheduler, then applies them on the UI thread
 * only if that commit is still the shown range. clear empties the range and forces a reload.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit range the log window shows the changes of: its selection, the commits and files it covers;
 * showing a range passes it to the graph selection, which shows its files.
 */
final class RangeActions {
	private final GraphSelection graphSelection;
	private final LogActions logActions;
	private final LogModelState modelState;
	private final Object dialogs;
	private final GitClient gitClient;
	private final UiExecutor uiExecutor;
	private final Executor scheduler;
	@Nullable private LogSelection selection;
	private List commits = new ArrayList<> ();
	private List files = new ArrayList<> ();
	private boolean keepFocus;

	RangeActions (@NotNull GraphSelection graphSelection, @NotNull LogActions logActions, @NotNull LogModelState modelState,
	              @NotNull LogModelState registry, @NotNull Object dialogs, @NotNull GitClient gitClient, @NotNull UiExecutor uiExecutor,
	              @NotNull Executor scheduler) {
		this.graphSelection = graphSelection;
		this.logActions = logActions;
		this.modelState = modelState;
		this.dialogs = dialogs;
		this.gitClient = gitClient;
		this.uiExecutor = uiExecutor;
		this.scheduler = scheduler;
	}

	@Nullable
	public LogSelection getSelection () {
		return selection;
	}

	@NotNull
	public List getCommits () {
		return commits;
	}

	public void show (@Nullable LogSelection selection, @NotNull java.util.Collection commits, @NotNull List files, boolean keepFocus, boolean force) {
		// Without force, an equal selection, commits and files skip the refresh; the commits are
		// first copied into an ArrayList, so a collection of another kind is compared by its
		// elements in order.
		if (!force && java.util.Objects.equals (this.selection, selection) && this.commits.equals (new ArrayList<> (commits)) && this.files.equals (files)) {
			return;
		}
		this.selection = selection;
		this.commits = new ArrayList<> (commits);
		this.files = new ArrayList<> (files);
		this.keepFocus = keepFocus;
		refresh (false);
		// The range has already been shown with its empty file list; the files of the single
		// commit are read afterwards.
		if (this.files.isEmpty () && this.commits.size () == 1) {
			loadFiles (selection, (CommitChange) this.commits.get (0));
		}
	}

	/** Reads the files the commit changed in the background and shows them while the commit is still shown. */
	private void loadFiles (@Nullable LogSelection selection, @NotNull CommitChange commit) {
		final LogGraphRefresher graph = modelState.getNodeCache ();
		if (graph == null) {
			return;
		}
		final Path directory = graph.getRepository ().getPath ();
		scheduler.execute (() -> {
			List<String> paths;
			try {
				// --root also lists the files of a root commit, and for a merge only the diff
				// against its first parent is listed.
				paths = GitOutput.lines (gitClient, directory, "diff-tree", "--no-commit-id", "--name-only", "-r", "--root", "--diff-merges=first-parent", commit.getId ().name ());
			}
			catch (GitException e) {
				// A failing git call gives an empty list, so the UI step still runs.
				paths = List.of ();
			}
			final List<String> loaded = paths;
			uiExecutor.executeInUiThread (() -> {
				// Drops the result when show has replaced the selection or the commits in the
				// meantime; the selection is compared by identity.
				if (this.selection == selection && commits.equals (List.of (commit))) {
					files = new ArrayList<> (loaded);
					refresh (false);
				}
			});
		});
	}

	/** Shows the current range again; with reload also when nothing changed. */
	public void refresh (boolean reload) {
		graphSelection.showRange (selection, commits, files, reload);
		logActions.update ();
	}

	/**
	 * Unlike show, it always resets and passes reload true to the graph selection, but it does not
	 * update the log actions.
	 */
	public void clear () {
		selection = null;
		commits = new ArrayList<> ();
		files = new ArrayList<> ();
		graphSelection.showRange (null, commits, files, true);
	}
}
