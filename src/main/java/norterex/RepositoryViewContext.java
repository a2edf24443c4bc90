/*
 * Answers each question an action asks about the open repository by reading the controller, the
 * context holder and the action host at that moment, so no value is kept between calls and two
 * calls may see different states. Selections come from the controller's models; where a model is
 * absent, an empty selection built here stands in. Which model answers depends on the requested
 * view and on whether the history menu is open. Several answers are made from others, e.g. the
 * commit selection from the ref selection and the history selection from the log selection.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of the repository a standard window shows, read from its controller each time an action asks: the loaded
 * model and what is selected in the views. Parts of the model that are not read yet are null, as its readers expect.
 */
final class RepositoryViewContext implements RepositoryViewState {
    @NotNull
    private final RepositoryController controller;
    @NotNull
    private final ContextHolder viewState;
    @NotNull
    private final ActionHost host;

    RepositoryViewContext(@NotNull RepositoryController controller, @NotNull ContextHolder viewState, @NotNull ActionHost host) {
        this.controller = controller;
        this.viewState = viewState;
        this.host = host;
    }

    @NotNull
    private RepositoryModel getLoaded() {
        return controller.getCurrentState();
    }

    @Nullable
    @Override
    public CommitNetBuilder getCommitNetBuilder() {
        return getLoaded().getSnapshotStore();
    }

    @NotNull
    @Override
    public FilePair getFilePair() {
        return controller.getRepository();
    }

    @NotNull
    @Override
    public FileStatus getFileStatus() {
        // The file pair is resolved against the registry of the host's app context;
        // AssertUtil.notNull stands behind the non-null result.
        return AssertUtil.notNull(getFilePair().resolve(host.getAppContext().getRepositoryRegistry()));
    }

    @NotNull
    @Override
    public Model getModel() {
        // The declared non-null result holds only as long as the loaded state has its repository
        // paths.
        return AssertUtil.notNull(getLoaded().getRepoPaths());
    }

    @NotNull
    @Override
    public PullRequestListState getPullRequestState() {
        return getLoaded().getCommits();
    }

    @Override
    public int getPushCount() {
        final HeadInfo head = getFileSelection().getHeadInfo();
        // The push count is how far the head's branch is ahead of its tracking branch, and 0 when
        // the selection has no head info, as with the empty fallback selection.
        return head != null ? head.getTracking().ahead() : 0;
    }

    @Nullable
    @Override
    public RefSnapshot getRefSnapshot() {
        return getLoaded().getRefSnapshot();
    }

    @Nullable
    @Override
    public RefTreeView getRefTreeView() {
        return getLoaded().getContentState();
    }

    @NotNull
    @Override
    public RepositoryView getView() {
        return host.getRequestedView();
    }

    @NotNull
    @Override
    public TableSelection getWorkingTreeView() {
        // The mapping runs when the supplier is asked, not here, so it sees the selection of that
        // moment; each file becomes an entry whose node is made from the model only when the entry
        // is read.
        return TableSelection.of(() -> Lists.map(getFileSelection().getFiles(), false, file -> (WorkingTreeEntry) () -> new NodeInfo(getModel(), file)));
    }

    @NotNull
    @Override
    public TableSelection getLogView() {
        // A selected commit whose commit info is not loaded maps to null rather than to an entry.
        return TableSelection.of(() -> Lists.map(controller.getGraphState().getSelectedCommits(), true,
                commit -> commit.getCommitInfo() != null ? new CommitEntryItem(commit.getId(), commit.getCommitInfo()) : null));
    }

    @NotNull
    @Override
    public ViewModel getState() {
        return getViewModel();
    }

    @NotNull
    @Override
    public CommitSelection getCommitSelection() {
        // the Branches page's right-hand list has its own selection, which its menu acts on
        final Branch selected = getView() == RepositoryView.refs && controller.isHistoryMenuOpened() ? (getRefSelection().getSelectedRef(true) instanceof Branch ref ? ref : null) : viewState.getSelectedBranch();
        // The working tree view always acts on the current branch, whatever is selected elsewhere.
        final Branch branch = getView() == RepositoryView.wt ? getModel().getCurrentBranch() : selected;
        final List<CommitChange> graphCommits = controller.getGraphState().getSelectedCommits();
        // the working tree view acts on the commit last selected in the log, which the hidden graph no longer selects
        final List<CommitChange> commits = graphCommits.isEmpty() && getView() == RepositoryView.wt && viewState.getSelectedCommit() != null ? List.of(viewState.getSelectedCommit()) : graphCommits;
        // The commits come first, then one graph ref per commit in the same order, so two selected
        // commits give four entries.
        final List<Object> entries = new ArrayList<>(commits);
        commits.forEach(commit -> entries.add(new GraphCommitRef(commit, getModel())));
        // Notes are added only for a single commit: one commit with two notes gives the commit,
        // its graph ref and the two notes, four entries.
        if (commits.size() == 1) {
            commits.getFirst().getNotes().forEach(entries::add);
        }
        return CommitSelection.create(entries, branch != null ? BranchSelection.create(branch, null, false, null, null) : null, getLoaded().getRepoPaths());
    }

    @NotNull
    @Override
    public RefSelection getRefSelection() {
        // The Branches page answers from the branches model unless the history menu is open; every
        // other case uses the history model. A missing model yields an empty selection with all
        // flags false.
        final RefSelection selection = getView() == RepositoryView.refs && !controller.isHistoryMenuOpened() ? controller.getBranchesModel() : controller.getHistoryModel();
        return selection != null ? selection : new RefSelection(null, List.of(), List.of(), List.of(), List.of(), List.of(), false, false, false);
    }

    @NotNull
    @Override
    public FilterTarget getSelection() {
        final GraphFilesSelection files = controller.getGraphFilesState();
        // A single-file selection is built only in the history view with exactly one selected
        // path; with two paths, or in any other view, the working tree selection answers.
        if (getView() != RepositoryView.history || files.getSelectedPaths().size() != 1) {
            return getFileSelection();
        }
        // the only file selected in the graph's file list, as a file of the repository
        final RepositoryFile file = new RepositoryFile() {
            @NotNull
            @Override
            public RepoRef getRepo() {
                return getModel();
            }

            @NotNull
            @Override
            public ContextRef getPath() {
                return ContextRef.of(files.getSelectedPaths().getFirst());
            }

            @Override
            public boolean isVersioned() {
                return true;
            }
        };
        return new WorkingTreeSelection(getModel(), List.of(), false, null, file, true);
    }

    @NotNull
    @Override
    public WorkingTreeSelection getFileSelection() {
        final WorkingTreeSelection selection = controller.getWorkingTreeModel();
        // Without a working tree model, an empty selection on the model stands in, with no files
        // and no head info.
        return selection != null ? selection : new WorkingTreeSelection(getModel(), List.of(), false, null, null, false);
    }

    @NotNull
    @Override
    public LogSelection getLogSelection() {
        final CommitChange commit = viewState.getSelectedCommit();
        final Branch branch = viewState.getSelectedBranch();
        final List<String> paths = controller.getGraphFilesState().getSelectedPaths();
        // The kind is the selected commit, or the working tree when none is selected. A branch is
        // passed only when no commit is selected. The file history entry needs both a commit and
        // exactly one selected graph path.
        return new LogSelection(commit != null ? new LogKind.Commit(commit.getId()) : LogKind.WORKING_TREE, getFilePair(), commit,
                branch != null && commit == null ? BranchSelection.create(branch, null, false, null, null) : null, null,
                commit != null && paths.size() == 1 ? new FileHistoryEntry(ContextRef.of(paths.getFirst()), commit::getCommitId) : null);
    }

    @NotNull
    @Override
    public FileHistorySelection getHistorySelection() {
        // the selected commit, at the one file the graph files select or else at the repository's root
        final CommitChange commit = viewState.getSelectedCommit();
        final FileHistoryEntry entry = (FileHistoryEntry) getLogSelection().getEntry();
        // With a commit selected and zero or two graph paths, the log selection has no entry, so
        // the commit is taken at the root. With no commit and no entry, the entry stays null.
        return new FileHistorySelection(entry != null || commit == null ? entry : new FileHistoryEntry(ContextRef.ROOT, commit::getCommitId));
    }

    @NotNull
    @Override
    public RefComparator getRefComparator() {
        return getLoaded().getDisplayOptions();
    }

    /** The working tree of the repository with the entries selected in its view, files and submodules. */
    @NotNull
    @Override
    public ViewModel getViewModel() {
        final WorkingTreeSelection selection = getFileSelection();
        final Lane lane = getLane();
        // The lane's files are kept only when their path is among the selected files; without a
        // lane the view model has no entries.
        final List<WorkingTreeFile> entries = lane != null ? lane.getFiles().stream().filter(file -> selection.getFiles().contains(FilePath.of(file.getPathString()))).toList() : List.of();
        return new ViewModel() {
            @Nullable
            @Override
            public HeadInfo getHeadInfo() {
                return selection.getHeadInfo();
            }

            @NotNull
            @Override
            public java.util.Collection getEntries() {
                return entries;
            }

            @Nullable
            @Override
            public PatchInfo getPatchInfo() {
                return null;
            }

            @Nullable
            @Override
            public ChangeUtil getType() {
                return null;
            }

            @NotNull
            @Override
            public java.nio.file.Path getPath() {
                return getModel().getPath();
            }
        };
    }

    @Nullable
    @Override
    public Lane getLane() {
        return getLoaded().getRefState();
    }

    @Override
    public void refreshNow(@NotNull Set repositories) {
        // Only a set that holds this window's repository triggers a refresh, and then the
        // controller refreshes everything it shows.
        if (repositories.contains(getFileStatus())) {
            controller.refreshAll();
        }
    }
}
