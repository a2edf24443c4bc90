package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of a repository view that actions work on: the repository, its model and what is selected in its views.
 */
public interface ActionContext2 {
    @NotNull
    CommitNetBuilder getCommitNet();

    @NotNull
    CommitNetBuilder getCommitNetBuilder();

    @NotNull
    FilePair getFilePair();

    @NotNull
    FileStatus getFileStatus();

    @NotNull
    Model getModel();

    @NotNull
    PullRequestState2 getPullRequestState();

    int getPushCount();

    @NotNull
    RefSnapshot getRefSnapshot();

    @NotNull
    RefTreeView getRefTreeView();

    @NotNull
    Model getRepository();

    @NotNull
    RepositoryView getView();

    void refreshNow(@NotNull Set repositories);

    /** Whether the repository of the context is known to a hosting provider, so that its pages can be opened. */
    static boolean isHostingAvailable(@Nullable ActionContext2 context) {
        return context != null && context.getPullRequestState() != null;
    }
}
