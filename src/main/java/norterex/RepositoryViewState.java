package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of a repository view that actions work on: the repository, its model and what is selected in its views.
 */
public interface RepositoryViewState extends RemoteRefresher {
    /**
     * This and the other default getters below only delegate to the matching abstract getter.
     */
    @NotNull
    default CommitNetBuilder getCommitNet() {
        return getCommitNetBuilder();
    }

    @NotNull
    CommitNetBuilder getCommitNetBuilder();

    @NotNull
    FilePair getFilePair();

    @NotNull
    FileStatus getFileStatus();

    @NotNull
    Model getModel();

    @NotNull
    PullRequestListState getPullRequestState();

    @NotNull
    default PullRequestListState getRequestInfo() {
        return getPullRequestState();
    }

    /**
     * The number of commits the head is ahead of its tracking branch.
     */
    int getPushCount();

    @NotNull
    RefSnapshot getRefSnapshot();

    @NotNull
    RefTreeView getRefTreeView();

    @NotNull
    default Model getRepository() {
        return getModel();
    }

    @NotNull
    RepositoryView getView();

    /** The rows selected in the working tree view. */
    @NotNull
    TableSelection getWorkingTreeView();

    /** The rows selected in the view of the log, refs, stashes or reflog. */
    @NotNull
    TableSelection getLogView();

    /** The state shown by the working tree view of the context. */
    @NotNull
    ViewModel getState();

    /** Whether the repository of the context is known to a hosting provider, so that its pages can be opened. */
    static boolean isHostingAvailable(@Nullable RepositoryViewState context) {
        // A null context gives false. Otherwise hosting is available only when the pull request
        // state's ref mapping has a right ref.
        return context != null && context.getPullRequestState().getRefMapping().getRightRef() != null;
    }

    @NotNull
    CommitSelection getCommitSelection();

    /** The rows selected in the commit graph. */
    @NotNull
    default GraphRowSelection getGraphSelection() {
        // This is built from a fresh commit selection on every call.
        return GraphRowSelection.of(getCommitSelection());
    }

    @NotNull
    default CommitSelection getData() {
        return getCommitSelection();
    }

    @NotNull
    default CommitSelection getCommitView() {
        return getCommitSelection();
    }

    @NotNull
    RefSelection getRefSelection();

    @NotNull
    default RefSelection getRefs() {
        return getRefSelection();
    }

    @NotNull
    FilterTarget getSelection();

    @NotNull
    default FileItem getFileItem() {
        return getSelection();
    }

    @NotNull
    WorkingTreeSelection getFileSelection();

    /** The entries selected in the working tree view. */
    @NotNull
    default List<WorkingTreeSelection.Entry> getSelectedItems() {
        return getFileSelection().getItems();
    }

    @NotNull
    LogSelection getLogSelection();

    /** What is selected in the history view of a file. */
    @NotNull
    FileHistorySelection getHistorySelection();

    @NotNull
    RefComparator getRefComparator();

    @NotNull
    ViewModel getViewModel();

    @NotNull
    Lane getLane();
}
