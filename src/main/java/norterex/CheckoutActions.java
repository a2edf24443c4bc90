/*
 * Entry points for checking out a commit, tag or branch from the UI. Every public instance path
 * first goes through confirmSubtreeCheckout. Then a CheckoutTarget is built, asynchronously and
 * possibly through dialogs, and handed to a consumer that submits a task to the RefreshSink. A
 * branch held by a worktree leads to a switch-worktree prompt instead. Otherwise a local branch
 * gets a BranchCheckoutOperation, while any other target gets a CheckoutActionsHelper. The
 * executor, UI context and completion callback are read once from the ActionEnvironment in the
 * constructor.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CheckoutActions {

  private final RefreshSink executor;
  private final UiContext context;
  private final CompletionCallback callback;
  private final ActionEnvironment environment;
  private final AppContext appContext;
  private final RepositoryAdder repositoryAdder;

  /**
   * Runs action directly when mergeSides is empty. Otherwise it shows a confirm dialog that names
   * the subtree when mergeSides.pick(false) returns a ref, and runs action through a
   * RunnableCommand once the user confirms.
   */
  public static void confirmSubtreeCheckout(@NotNull MergeSides mergeSides, @NotNull UiContext context, @NotNull Runnable action) {
    if (mergeSides.isEmpty()) {
      action.run();
      return;
    }
    var ref = mergeSides.pick(false);
    String message;
    if (ref != null) {
      message = "Do you really want to checkout subtree '" + ref.getLabel() + "'?";
    } else {
      message = "Do you really want to checkout a subtree?";
    }
    ConfirmDialog dialog = new ConfirmDialog(
        "sgCheckoutSubtree",
        DialogIcons.getQuestionIcon(),
        message,
        "A subtree will usually not be checked out because it is not directly related to your repository history and will turn your working tree all over.",
        "Checkout Anyway",
        true,
        context
    );
    dialog.show(new RunnableCommand(action));
  }

  /**
   * Calls fallback when no worktree holds the branch. Otherwise it asks for confirmation, keyed in
   * preferences by sgCheckoutSwitchToWorktree. It then validates the worktree in the background,
   * and on the UI side either warns about an invalid directory or passes the worktree to
   * navigateOrFallback.
   */
  public static void checkoutBranchOrSwitchWorktree(@NotNull Branch branch,
                                                    @Nullable Worktree worktrees,
                                                    @NotNull RefreshSink executor,
                                                    @NotNull Preferences preferences,
                                                    @NotNull Consumer navigateOrFallback,
                                                    @NotNull UiContext context,
                                                    @NotNull Runnable fallback) {
    Badge worktree = Worktree.locateBranch(branch, worktrees);
    if (worktree == null) {
      fallback.run();
      return;
    }
    String message = "Do you want to switch to worktree '" + worktree.getPath().toString() + "'?";
    ConfirmDialog.confirm(
        "sgCheckoutSwitchToWorktree",
        DialogIcons.getQuestionIcon(),
        message,
        "A worktree repository already exists for the selected branch. Therefore, you can't check out this branch directly, but you can switch to this worktree.",
        "Switch",
        preferences,
        "sgCheckoutSwitchToWorktree",
        context,
        () -> executor.runInBackground((host, progress, cancelToken, uiContext) -> {
          // The background part only checks validity. It returns a UI callback, so the warning or
          // the navigation runs on the UI side.
          if (!Repository2.isValidRepository(worktree.getPath(), worktree.getGitDirectory(), worktrees.getOptions()))
            return uiContext2 -> Dialogs.showWarning(
                "sgCheckoutSwitchToWorktreeFailure",
                DialogIcons.getQuestionIcon(),
                "Invalid worktree '" + worktree.getPath() + "'.",
                "Make sure the directory exists and is a valid Git worktree.",
                false,
                uiContext2);
          return uiContext2 -> navigateOrFallback.accept(worktree);
        })
    );
  }

  public CheckoutActions(ActionEnvironment environment,
                         AppContext appContext,
                         RepositoryAdder repositoryAdder) {
    this.executor = environment.getExecutor();
    this.context = environment.getUiContext();
    this.callback = environment.getCompletionCallback();
    this.environment = environment;
    this.appContext = appContext;
    this.repositoryAdder = repositoryAdder;
  }

  /**
   * After any subtree confirmation, this asks which ref to use for the commit and submits a
   * CheckoutActionsHelper task named Check Out. The reference must carry a non-null commit ID.
   */
  public void checkoutCommit(RefContainer reference, Model model, @Nullable CheckoutHook hook) {
    confirmSubtreeCheckout(reference.getMergeSides(), context, () -> {
      Consumer actionPerformer =
          CheckoutTarget.createCheckoutConsumer(
              model,
              executor,
              appContext.getOperationSettings().getStashSettings(),
              callback,
              appContext,
              appContext.getPreferences(),
              appContext.getOperationSettings().getCheckoutPolicy(),
              hook,
              environment.getUiContext()
          );
      CheckoutTarget.checkoutRevision(Assertions.assertNotNull(reference.getCommitId()), model, actionPerformer, context);
    });
  }

  /**
   * Same flow as checkoutCommit, applied to a tag's object ID. Here the consumer is built inline
   * and the task is named Checkout Tag.
   */
  public void checkoutTag(ObjectId tag, @NotNull MergeSides mergeSides, @NotNull Model model, @Nullable CheckoutHook hook) {
    String taskName = "Checkout Tag";
    confirmSubtreeCheckout(mergeSides, context, () -> CheckoutTarget.checkoutRevision(
        tag,
        model,
        (Consumer<CheckoutTarget>) target -> executor.submit(
            new CheckoutActionsHelper(
                model,
                target,
                appContext.getOperationSettings().getStashSettings(),
                callback,
                appContext,
                appContext.getOperationSettings().getCheckoutPolicy(),
                context,
                hook
            ),
            CheckoutActionsHelper.createOptions(taskName, appContext.getPreferences())
        ),
        context
    ));
  }

  /**
   * If a worktree already holds the branch, a confirmed switch adds the worktree path as a
   * repository, with this model's root as its source. Otherwise the branch is checked out in place
   * through checkoutLocalBranch.
   */
  public void checkoutBranch(Branch branch, @NotNull MergeSides mergeSides, Model model, @Nullable CheckoutHook hook) {
    confirmSubtreeCheckout(
        mergeSides,
        context,
        () -> checkoutBranchOrSwitchWorktree(
            branch,
            model.getWorktrees(),
            executor,
            appContext.getPreferences(),
            (Consumer<Badge>) worktree -> repositoryAdder.addFromPath(worktree.getPath(), null, new RepositorySource(model.getRepositoryRoot())),
            context,
            () -> checkoutLocalBranch(branch, model, hook)
        )
    );
  }

  /**
   * Resolves the branch to a CheckoutTarget, then picks the task. If the target's ref is a local
   * branch, it gets a BranchCheckoutOperation; any other ref gets a CheckoutActionsHelper. Both
   * tasks are named Check Out Branch.
   */
  private void checkoutLocalBranch(@NotNull Branch branch, @NotNull Model model, @Nullable CheckoutHook hook) {
    CheckoutTarget.checkoutBranchTarget(
        branch,
        model,
        executor,
        (Consumer<CheckoutTarget>) target -> {
          Branch localBranch = target.getRef() instanceof Branch refBranch ? refBranch : null;

          TaskOptions taskOptions = new TaskOptions("Check Out Branch");
          if (localBranch != null && localBranch.isLocal()) {
            // The merge flag follows whether the target carries a commit, which deliverTarget sets
            // only for fast-forward answers.
            executor.submit(
                new BranchCheckoutOperation(
                    model,
                    localBranch,
                    target.getCommit() != null,
                    appContext.getOperationSettings().getStashSettings(),
                    callback,
                    appContext,
                    appContext.getOperationSettings().getCheckoutPolicy(),
                    hook,
                    context
                ),
                taskOptions
            );
          } else {
            executor.submit(
                new CheckoutActionsHelper(
                    model,
                    target,
                    appContext.getOperationSettings().getStashSettings(),
                    callback,
                    appContext,
                    appContext.getOperationSettings().getCheckoutPolicy(),
                    context,
                    hook
                ),
                taskOptions
            );
          }
        },
        appContext.getPreferences(),
        appContext.getOptionStore(),
        context
    );
  }
}
