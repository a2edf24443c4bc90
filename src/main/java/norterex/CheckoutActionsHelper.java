/*
 * Checks out a branch, a commit or a new local branch as a background task. execute wraps the
 * static checkoutRef in MergeOperation.run with submodule sync turned on. It then passes the
 * checked-out local branch to the optional hook, whose result becomes the task's result.
 * checkoutRef does the git work: it picks the start point and lets a stash-on-demand operation
 * clear local changes unless the policy says to proceed. It then notifies the model of a write to
 * the node.
 */
package norterex;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks out what the user chose: a branch, a commit (detached) or a new local branch for a remote branch.
 */
public final class CheckoutActionsHelper extends ExecutableTask {

    /**
     * Supplies the ref, local branch, commit, force flag and current flag for each run of execute.
     */
    private final CheckoutTarget target;
    private final GlobalStashSettingsProvider stashSettings;
    private final CompletionCallback completion;
    private final AppContext appContext;
    /**
     * When it says to proceed, checkoutRef runs the checkout directly without offering to stash.
     */
    private final CheckoutPolicy policy;
    private final UiContext uiContext;
    /**
     * Null means nothing runs after the checkout, and execute returns null.
     */
    @Nullable
    private final CheckoutHook hook;

    public CheckoutActionsHelper(@NotNull Model model,
                                 @NotNull CheckoutTarget target,
                                 @NotNull GlobalStashSettingsProvider stashSettings,
                                 @NotNull CompletionCallback completion,
                                 @NotNull AppContext appContext,
                                 @NotNull CheckoutPolicy policy,
                                 @NotNull UiContext uiContext,
                                 @Nullable CheckoutHook hook) {
        super(model);
        this.target = target;
        this.stashSettings = stashSettings;
        this.completion = completion;
        this.appContext = appContext;
        this.policy = policy;
        this.uiContext = uiContext;
        this.hook = hook;
    }

    /**
     * The returned options carry only the task name.
     */
    @NotNull
    public static TaskOptions createOptions(@NotNull String taskName, @NotNull Preferences preferences) {
        return new TaskOptions(taskName);
    }

    /**
     * Checks out {@code ref} and fast-forwards it to {@code commit} if given; with {@code localBranch} that branch is
     * created at {@code commit} (or {@code ref}) and checked out.
     * Local changes in the way are stashed on demand unless the policy says to proceed with them.
     */
    public static void checkoutRef(@NotNull NamedRef ref,
                                   boolean force,
                                   @Nullable Branch localBranch,
                                   boolean current,
                                   @Nullable ObjectId commit,
                                   @NotNull NodeHandle node,
                                   @NotNull GitRepository repository,
                                   @NotNull CommandOutputSink output,
                                   @NotNull ModelNotifier notifier,
                                   @NotNull String name,
                                   @Nullable GlobalStashSettingsProvider stashSettings,
                                   @Nullable String saveQuestion,
                                   @Nullable String reapplyNotice,
                                   @NotNull CheckoutPolicy policy,
                                   @NotNull Progress progress,
                                   @NotNull CancelToken cancelToken,
                                   @NotNull UiContext uiContext) throws GitException {
        // Already on the ref with no branch to create and no commit to move to, so there is
        // nothing to do and the model is not notified.
        if (current && localBranch == null && commit == null) {
            return;
        }
        final String newBranch = localBranch != null ? localBranch.getShortName() : null;
        // With both a commit and a new branch, the branch starts at the commit; otherwise it
        // starts at ref. Example: ref origin/x with localBranch x and no commit creates x at
        // origin/x.
        final NamedRef start = commit != null && newBranch != null ? new ObjectIdWrapper(commit) : ref;
        final StashOperationRunner checkout = (option, repo, mode, monitor) -> {
            // Forces when asked to, or when the user chose to go on with the local changes
            // (ProceedOption.yes).
            repo.createTagOperations().checkout(start, newBranch, force || option == ProceedOption.yes, false, true, mode, monitor);
            // A commit without a new branch means: check out ref, then move it fast-forward only
            // to the commit. For example, ref main with commit c checks out main and fast-forwards
            // it to c.
            if (commit != null && newBranch == null) {
                // fast-forward the checked out branch
                repo.createBlameOperations().merge(new ObjectIdWrapper(commit), true, MergeMode.FF_ONLY, null, mode);
            }
        };
        if (policy.shouldProceed()) {
            // Passes ProceedOption.no, so only the force flag decides whether local changes are
            // overwritten.
            checkout.runOperation(ProceedOption.no, repository, output.getOutputMode(), progress);
        } else if (saveQuestion != null) {
            // A custom save question brings its own texts; a missing reapply notice falls back to
            // the one built from the operation name.
            StashOnDemandOperation.createWithOptions(name, saveQuestion,
                    reapplyNotice != null ? reapplyNotice : StashOnDemandOperation.buildReapplyNotice(name),
                    StashOnDemandOperation.buildSaveUntrackedQuestion(name), repository, output.getOutputMode(), true, true,
                    true, true, progress, stashSettings, uiContext, checkout).run();
        } else {
            StashOnDemandOperation.create(name, repository, output.getOutputMode(), true, true, progress, stashSettings,
                    uiContext, checkout).run();
        }
        // Reached only when the checkout returned without throwing.
        notifier.notifyChanged(node, AccessMode.WRITE, true);
    }

    @Override
    @Nullable
    protected Result execute(@NotNull NodeHandle node, @NotNull GitRepository repository,
                             @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier,
                             @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        LOG.debug("Check out " + target.getRef() + " (localBranch=" + target.getLocalBranch() + ")");
        MergeOperation.run(new RepositoryStep() {
            @Override
            public boolean runCheckout(@NotNull GitRepository repo, @NotNull CommandOutputSink out,
                                       @NotNull ModelNotifier n, @NotNull Progress monitor,
                                       @NotNull CancelToken cancel) throws GitException {
                // No custom texts are passed, so the default stash prompt applies.
                checkoutRef(target.getRef(), target.isForce(), target.getLocalBranch(), target.isCurrent(),
                            target.getCommit(), node, repo, out, n, "Checkout", stashSettings, null, null, policy, monitor,
                            cancel, uiContext);
                return true;
            }
        }, SubmoduleSyncMode.on, repository, completion, appContext, output, notifier, progress, cancelToken);
        // The hook gets the new local branch, or ref itself when it is a local branch. A remote
        // branch or a commit leaves no branch and so skips the hook.
        final Branch branch = target.getLocalBranch() != null ? target.getLocalBranch()
                : target.getRef() instanceof Branch refBranch && refBranch.isLocal() ? refBranch : null;
        return hook != null && branch != null ? hook.postCheckout(branch, repository) : null;
    }
}
