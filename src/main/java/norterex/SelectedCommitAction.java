package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action of the graph on the one selected commit of a repository that is in a normal state: it hands the commit to
 * the operation given. The operations below are those the graph offers on a commit and on the branches and tags at it.
 */
public final class SelectedCommitAction extends CommitActionBase {
    @NotNull
    private final Operation operation;

    public SelectedCommitAction(@NotNull String label, @NotNull ActionHost host, @NotNull Operation operation) {
        super(label, host);
        this.operation = operation;
    }

    @Override
    protected boolean isEnabledFor(@NotNull CommitSelection selection, @NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
        // Enabled only in the normal repository state and with a commit selected; performOn checks
        // the commit again and does nothing without one.
        return context.getRepository().getKind() == OperationState.NORMAL && selection.getCommit() != null;
    }

    @Override
    protected void performOn(@NotNull CommitSelection selection, @NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
        final CommitRef commit = selection.getCommit();
        if (commit != null) {
            // The operation gets only the commit id, the model and the action context, never the
            // selection.
            operation.run(commit.getId(), context.getModel(), actionContext);
        }
    }

    /** Asks how to check the commit out: as a local branch at it, as a new branch or detached. */
    public static void checkout(@NotNull ObjectId commit, @NotNull Model model, @NotNull ActionContext context) {
        final ActionEnvironment env = context.getEnvironment();
        final AppContext app = context.getAppContext();
        CheckoutTarget.checkoutRevision(commit, model, CheckoutTarget.createCheckoutConsumer(model, env.getRefreshSink(), app.getOperationSettings().getStashSettings(),
                env.getCompletionCallback(), app, app.getPreferences(), app.getOperationSettings().getCheckoutPolicy(), null, env.getUiContext()), env.getUiContext());
    }

    public static void merge(@NotNull ObjectId commit, @NotNull Model model, @NotNull ActionContext context) {
        // a branch at the commit, other than the current one, is merged by its name
        final List<Branch> branches = refsAt(commit, model, branch -> (branch.isLocal() || branch.isRemote()) && !branch.equals(model.getCurrentBranch()));
        // With no such branch, the bare commit is merged, wrapped as an ObjectIdWrapper.
        new MergeActions(context.getEnvironment(), context.getAppContext(), null).mergeCommit(
                new MergeItem(commit, branches.isEmpty() ? new ObjectIdWrapper(commit) : branches.getFirst(), MergeSides.EMPTY), model);
    }

    /** Asks for the reset mode, then resets the current branch to the commit. */
    public static void reset(@NotNull ObjectId commit, @NotNull Model model, @NotNull ActionContext context) {
        ResetCommand.perform(true, false, model, commit, context.getEnvironment(), null, context.getAppContext());
    }

    public static void cherryPick(@NotNull ObjectId commit, @NotNull Model model, @NotNull ActionContext context) {
        runTask(model, context.getEnvironment(), CherryPickTexts.getTitle(), (repository, output) ->
                repository.createRemoteOperations().cherryPick(List.of(commit), true, false, false, ContextRef.ROOT, output.getOutputMode()));
    }

    /** Asks whether to commit the revert, then undoes the changes of the commit. */
    public static void revert(@NotNull ObjectId commit, @NotNull Model model, @NotNull ActionContext context) {
        // The items handed over are the commit ids themselves, so toRevision only casts; any other
        // item type fails with ClassCastException.
        new RevertOperation(context.getEnvironment(), context.getAppContext()) {
            @Nullable
            @Override
            protected ObjectId toRevision(Object item) {
                return (ObjectId) item;
            }
        }.revertCommits(model, List.of(commit));
    }

    public static void renameBranch(@NotNull ObjectId commit, @NotNull Model model, @NotNull ActionContext context) {
        // refsAt puts the current branch last, so of several local branches the first non-current
        // one is renamed. With none, nothing happens.
        final List<Branch> branches = refsAt(commit, model, Branch::isLocal);
        if (branches.isEmpty()) {
            return;
        }
        final RenameBranchDialog dialog = new RenameBranchDialog(branches.getFirst(), BranchNameSupport.fromRepo(model), context.getEnvironment().getUiContext());
        // The rename runs as a window task only after OK.
        if (dialog.open() == AbstractDialog.OK) {
            context.getEnvironment().run(new RenameBranchTask(model, branches.getFirst(), dialog.getName()), new TaskOptions("Rename Branch"));
        }
    }

    public static void deleteBranch(@NotNull ObjectId commit, @NotNull Model model, @NotNull ActionContext context) {
        // Only the first local branch is deleted. The current branch is chosen only when it is the
        // sole local branch at the commit.
        final List<Branch> branches = refsAt(commit, model, Branch::isLocal);
        if (!branches.isEmpty()) {
            DeleteBranchTagAction.deleteBranches(List.of(BranchSelection.create(branches.getFirst(), null, false, null, null)), model, model.getWorktrees(), null,
                    context.getEnvironment());
        }
    }

    /** Asks for the name of a tag, then tags the commit with it. */
    public static void addTag(@NotNull ObjectId commit, @NotNull Model model, @NotNull ActionContext context) {
        final ActionEnvironment env = context.getEnvironment();
        final TextInputDialog dialog = new TextInputDialog("", "sgTagAdd", BranchTexts.getAddTagLabel(),
                "Enter the name of the tag for commit " + ObjectIdFactory.abbreviate(commit) + ".", null, env.getUiContext());
        // Cancelling gives null and ends the action without a task.
        final String name = dialog.open() == AbstractDialog.OK ? dialog.getText() : null;
        if (name == null) {
            return;
        }
        runTask(model, env, BranchTexts.getAddTagLabel(), (repository, output) ->
                repository.createSubtreeOperations().createTag(name, new ObjectIdWrapper(commit), false, null, null, output.getOutputMode()));
    }

    public static void deleteTag(@NotNull ObjectId commit, @NotNull Model model, @NotNull ActionContext context) {
        // Unlike the branch operations, every tag at the commit goes to the confirmation.
        final List<Branch> tags = refsAt(commit, model, Branch::isTag);
        if (!tags.isEmpty()) {
            final ActionEnvironment env = context.getEnvironment();
            DeleteBranchTagAction.showDeleteTagConfirm(tags, model, Set.of(), env.getRefreshSink(), env.getUiContext());
        }
    }

    /** Asks for the remote branch that the local branch at the commit tracks from now on. */
    public static void setUpstream(@NotNull ObjectId commit, @NotNull Model model, @NotNull ActionContext context) {
        final List<Branch> branches = refsAt(commit, model, Branch::isLocal);
        // Remote branches of the whole repository, not only those at the commit, copied into a
        // list of their own.
        final List<Branch> remotes = new ArrayList<>(model.getRefState().filterRefNames((Predicate<Branch>) Branch::isRemote));
        // Needs both a local branch at the commit and at least one remote branch; otherwise it
        // does nothing.
        if (branches.isEmpty() || remotes.isEmpty()) {
            return;
        }
        final Branch branch = branches.getFirst();
        final ActionEnvironment env = context.getEnvironment();
        // The preselection is picked from the branch, its current upstream and the remote list.
        final BranchSelectDialog dialog = new BranchSelectDialog(BranchSelectDialog.pickBest(branch, model.getRemoteInfo().getUpstreamOf(branch), remotes), remotes, "Set Upstream", "Set", "Cancel",
                "Select the branch that '" + branch.getShortName() + "' tracks", env.getUiContext());
        if (dialog.open() != AbstractDialog.OK) {
            return;
        }
        runTask(model, env, "Set Upstream", (repository, output) -> RemoteInfo.setUpstream(branch, dialog.getSelected(), output.getOutputMode(), repository));
    }

    // runs the git work on the repository as a task of the window, which refreshes it afterwards
    private static void runTask(@NotNull Model model, @NotNull ActionEnvironment env, @NotNull String title, @NotNull RepositoryWork work) {
        // The task returns no result; the work reports only through the output sink, and a
        // GitException from it propagates out of execute.
        env.run(new ExecutableTask(model) {
            @Nullable
            @Override
            protected Result execute(@NotNull NodeHandle node, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                                     @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
                work.run(repository, output);
                return null;
            }
        }, new TaskOptions(title));
    }

    // the refs of the kind that point to the commit, those other than the current branch first
    @NotNull
    private static List<Branch> refsAt(@NotNull ObjectId commit, @NotNull Model model, @NotNull Predicate<Branch> kind) {
        final RepoRefState refs = model.getRefState();
        // an annotated tag is at the commit its tag object points to
        final List<Branch> result = new ArrayList<>(refs.filterRefNames((Predicate<Branch>) ref -> kind.test(ref)
                && commit.equals(refs.getRefValue(ref) != null ? refs.getRefValue(ref).getTargetId() : refs.objectIdOf(ref))));
        // List.sort is stable and false orders before true, so the current branch moves to the end
        // and the others keep filterRefNames order.
        result.sort((a, b) -> Boolean.compare(a.equals(model.getCurrentBranch()), b.equals(model.getCurrentBranch())));
        return result;
    }

    @FunctionalInterface
    private interface RepositoryWork {
        void run(@NotNull GitRepository repository, @NotNull CommandOutputSink output) throws GitException;
    }

    /**
     * What the action does with the commit.
     */
    @FunctionalInterface
    public interface Operation {
        /**
         * Same signature as the static operations above, so they can be passed as method
         * references such as SelectedCommitAction::merge.
         */
        void run(@NotNull ObjectId commit, @NotNull Model model, @NotNull ActionContext actionContext);
    }
}
