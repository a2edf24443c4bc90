/*
 * Commit action that starts an interactive rebase from the selected commit. rebaseFrom walks first
 * parents from HEAD back to that commit and shows a RebaseInteractivePage with the commits oldest
 * first. On confirm it runs InteractiveRebase, which keeps each commit's original message so it
 * can tell which rows need a new one.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RebaseSelectedAction extends CommitActionBase
{

    public RebaseSelectedAction(ActionHost host)
    {

        super(ActionKeys.rebaseKeys(), host);
    }


    @Override
    protected boolean isEnabledFor(@NotNull CommitSelection selection, @NotNull RepositoryViewState ctx,
            @NotNull ActionContext actionContext)
    {

        // Offered only in the NORMAL selection kind and only when a commit is selected.
        if (ctx.getModel().getSelectionKind() != OperationState.NORMAL) {
            return false;
        }
        return (selection.getCommit() != null);
    }


    @Override
    protected void execute(@NotNull CommitSelection selection, @NotNull RepositoryViewState ctx,
            @NotNull ActionContext actionContext)
    {

        CommitRef commit = selection.getCommit();
        if (commit != null) {
            rebaseFrom(commit.getObjectId(), ctx.getModel(), actionContext);
        }
    }


    /** Opens the page on the commits from the given one up to HEAD. */
    public static void rebaseFrom(@NotNull ObjectId commitId, @NotNull Model model, @NotNull ActionContext actionContext)
    {

        ActionEnvironment env = actionContext.getEnvironment();
        AppContext appContext = actionContext.getAppContext();
        List<CommitInfo> commits = new ArrayList<>();
        boolean merges = false;
        try {
            PooledRepository repo = env.getRepository().openHandle();
            ObjectId id = model.getHeadId();
            // Stops once the last collected commit is the target, so the target itself is
            // included, or stops at a root commit. For HEAD C with first parents B then A and
            // target B, it collects C and then B.
            while (id != null && (commits.isEmpty() || !commits.getLast().getId().equals(commitId))) {
                CommitInfo4 info = repo.getCommitInfo(id);
                commits.add(new CommitInfo(id, info.getParents(), info.getMessage()));
                // merges records whether any collected commit has more than one parent, although
                // the walk itself follows only first parents.
                merges |= info.getParentCount() > 1;
                id = info.getParentCount() == 0 ? null : info.getParents().getFirst();
            }
        }
        catch (GitException ex) {
            Dialogs.showError("stdRebaseInteractive", "Rebase Interactively", ex.getMessage(), null, false, env.getUiContext());
            return;
        }
        // Reversing puts the list oldest first, which is B then C in the example.
        Collections.reverse(commits);
        RebaseInteractivePage page = new RebaseInteractivePage(model, commits, appContext.getCommitSettings(), merges, env.getUiContext());
        page.show(new BackgroundTask() {
            @Override
            protected void onConfirm()
            {
                // The rebase starts only when the page is confirmed, and it uses the same commit
                // list shown on the page.
                env.run(new InteractiveRebase(page, commits, DEFAULT_ACTION), new TaskOptions("Rebase Interactively"));
            }
        });
    }


    /** Rewrites the commits from the selected one up to HEAD as the rows of the page say. */
    private static final class InteractiveRebase extends RebaseTodoOperation
    {
        @NotNull
        private final RebaseInteractivePage page;
        @NotNull
        private final Map<ObjectId, String> messages = new HashMap<>();

        InteractiveRebase(@NotNull RebaseInteractivePage page, @NotNull List<CommitInfo> commits, @NotNull TaskContext taskContext)
        {
            super("Rebase Interactively", page.repository, taskContext, null, page.getContext());
            this.page = page;
            // Original messages keyed by commit id let buildRows tell unchanged rows from edited
            // ones.
            for (CommitInfo commit : commits) {
                messages.put(commit.getId(), commit.getMessage());
            }
        }

        @Override
        @NotNull
        protected BaseInfo computeSelection(@NotNull PooledRepository repo)
        {
            // The selection is every collected commit id, placed in a new set.
            return new BaseInfo(new HashSet<>(messages.keySet()), null);
        }

        @Override
        @NotNull
        protected ApiPair buildRows(@NotNull List objects, @Nullable Object selection)
        {
            List<CommitRow> rows = new ArrayList<>();
            for (RebaseRow node : (List<RebaseRow>) page.getCommands()) {
                // only a squashed or edited row gets a new message
                boolean keep = node.getCommits().size() == 1 && node.getMessage().equals(messages.get(node.getCommits().getFirst()));
                rows.add(CommitRow.create(node.getCommits(), keep ? List.of() : List.of(new TextBlock(node.getMessage()))));
            }
            return new ApiPair(rows, 0);
        }
    }
}
