/*
 * Decides what a double-click on log rows opens. Only a single commit that is not hidden is
 * opened. If branches are preferred and a branch handler is set, the branch of the commit's first
 * entry goes to that handler; otherwise the commit's id goes to the commit handler. The return
 * value tells whether anything was handed over.
 */
package norterex;

import java.util.List;
import java.util.function.BiFunction;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

/**
 * Opens a double-clicked commit of the log panel: its branch if branches are preferred and it has one, else the
 * commit itself; hidden commits are not opened.
 */
final class PanelLoader implements LogLoader {
    @NotNull private final CommitViewPanel panel;
    @NotNull private final HiddenCommits hiddenCommits;
    private final boolean preferBranches;

    PanelLoader(@NotNull CommitViewPanel panel, @NotNull AppContext appContext, @NotNull MoveAndSquashCommand defaultCommit,
                @NotNull HiddenCommits hiddenCommits, boolean preferBranches,
                @NotNull BiFunction<RepoRef, PathList, ClientRunner> runnerFactory, @NotNull ActionHost actionHost) {
        this.panel = panel;
        this.hiddenCommits = hiddenCommits;
        this.preferBranches = preferBranches;
    }

    @Override
    public boolean open(@NotNull List<CommitChange> commits) {
        // A selection of zero rows or of several rows, or a hidden commit, opens nothing and
        // returns false.
        if (commits.size() != 1 || hiddenCommits.isHidden(commits.getFirst())) {
            return false;
        }
        final CommitChange commit = commits.getFirst();
        // A commit with an empty entry list falls through to being opened as a commit, even when
        // branches are preferred.
        if (preferBranches && panel.branchHandler != null && !commit.getEntries().isEmpty()) {
            panel.branchHandler.accept(commit.getEntries().getFirst().getBranch());
            return true;
        }
        // If there is no commit handler or the commit has no id, the double-click stays unhandled.
        if (panel.commitHandler != null && commit.getId() != null) {
            panel.commitHandler.accept(commit.getId());
            return true;
        }
        return false;
    }
}
