/*
 * Runs a branch checkout as a task on a model. The constructor stores the branch, the merge flag
 * and the stash, policy, hook and UI settings. execute wraps them in a BranchCheckoutStep, which
 * reads this operation's package-private fields as its input, and MergeOperation.run drives that
 * step with submodule sync on. After the run, an optional hook receives the branch and repository,
 * and its result becomes the task result.
 */
package norterex;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchCheckoutOperation extends ExecutableTask {

    final Branch branch;
    /**
     * When true, the step merges the tracked branch before checking out. CheckoutActions sets it
     * when the chosen target carries a commit.
     */
    final boolean mergeTrackedBranch;
    final GlobalStashSettingsProvider stashSettings;
    private final CompletionCallback callback;
    private final AppContext appContext;
    final CheckoutPolicy policy;
    private final CheckoutHook hook;
    final UiContext uiContext;


    public BranchCheckoutOperation(Model model,
                                   Branch branch,
                                   boolean mergeTrackedBranch,
                                   @NotNull GlobalStashSettingsProvider stashSettings,
                                   @NotNull CompletionCallback callback,
                                   @NotNull AppContext appContext,
                                   @NotNull CheckoutPolicy policy,
                                   @Nullable CheckoutHook hook,
                                   @NotNull UiContext uiContext) {
        super(model);
        this.branch = branch;
        this.mergeTrackedBranch = mergeTrackedBranch;
        this.stashSettings = stashSettings;
        this.callback = callback;
        this.appContext = appContext;
        this.policy = policy;
        this.hook = hook;
        this.uiContext = uiContext;
    }

    @Override
    @Nullable
    protected Result execute(@NotNull NodeHandle branchPath,
                                     @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                                     @NotNull ModelNotifier notifier, @NotNull Progress monitor,
                                     @NotNull CancelToken cancelToken) throws GitException {
        LOG.debug("Check out branch " + branchPath + " (branch=" + this.branch + ";mergeTrackedBranch=" + this.mergeTrackedBranch + ")");

        BranchCheckoutStep checkoutStep = new BranchCheckoutStep(this, repository, output, branchPath);
        MergeOperation.run(checkoutStep, SubmoduleSyncMode.on, repository, callback, appContext, output, notifier, monitor, cancelToken);

        // The result is null without a hook. The hook runs only after MergeOperation.run returns
        // normally, so a GitException thrown there skips it.
        return hook != null ? hook.postCheckout(branch, repository) : null;
    }
}
