/*
 * Works out what a checkout should act on and records it as an immutable value: a ref, an optional
 * local branch, current and force flags, and an optional commit to fast-forward to. The static
 * helpers branch on the kind of ref. A remote branch is compared in the background with its single
 * matching local branch, and a local branch is checked in the background for a tracked branch that
 * is ahead. Other refs and bare commits ask which branch at that commit to use. Each path ends,
 * usually after a dialog, by passing a CheckoutTarget to the caller's consumer.
 */
package norterex;

import com.miratra.norterex.AppContext;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CheckoutTarget {

  private final NamedRef ref;
  private final Branch localBranch;
  private final boolean current;
  private final boolean force;
  @Nullable
  private final ObjectId commit;

  /**
   * A remote branch goes to checkoutRemoteBranch. A branch that is neither remote nor local needs
   * a commit in the ref state and then goes through checkoutRevision. A local branch checks for a
   * fast-forward in the background and then asks for confirmation on the UI side.
   */
  public static void checkoutBranchTarget(@NotNull Branch branch,
                                          @NotNull Model model,
                                          @NotNull RefreshSink executor,
                                          @NotNull Consumer consumer,
                                          @NotNull Preferences preferences,
                                          @NotNull OptionStore optionStore,
                                          @NotNull UiContext context) {
    boolean remote = branch.isRemote();
    if (remote) {
      checkoutRemoteBranch(branch, model, executor, consumer, context);
      return;
    }

    RepoRefState revisionsModel = model.getRefState();
    ObjectId commit = revisionsModel.objectIdOf(branch);

    if (!branch.isLocal()) {
      if (commit == null) {
        Dialogs.showError(
            "sgCheckoutTargetNoCommit",
            "Invalid Ref",
            "Could not determined commit for '" + branch.getDisplayName() + "'.",
            "This indicates a temporary inconsistency of different data sources. Refreshing the repository contents should resolve the problem.",
            false,
            context
        );
        return;
      }
      checkoutRevision(commit, model, consumer, context);
      return;
    }

    // can the local branch be fast-forwarded to its tracked branch?
    executor.runInBackground((host, progress, cancelToken, uiContext) -> {
      Branch trackedBranch = revisionsModel.resolveSymbolic(branch);

      ObjectId commit1 = null;
      // A fast-forward is offered only when a tracked branch exists, the commits differ and the
      // tracking commit is ahead. For example, local at A and tracking at B, with B ahead of A,
      // gives commit1 = B. If both commits are equal, commit1 stays null and a plain checkout is
      // confirmed.
      if (trackedBranch != null && commit != null) {
        // Try-with-resources closes the repository before the UI callback is returned.
        try (GitRepository repository = host.createClientEnvironment(model)) {
          ObjectId trackingCommit = revisionsModel.resolveObjectId(trackedBranch);
          if (!Objects.equals(commit, trackingCommit) && CommitCertifier.isAhead(trackingCommit, commit, repository.openHandle(), cancelToken))
            commit1 = trackingCommit;
        }
      }

      ObjectId finalCommit = commit1;
      return uiContext2 -> confirmFastForward(branch, finalCommit, consumer, preferences, optionStore, uiContext2);
    });
  }

  /**
   * Finds the other local branches at the commit and lets the question choose among them. A
   * RevisionChoice then receives the answer together with the commit and the consumer.
   */
  public static void checkoutRevision(@NotNull ObjectId commit, @NotNull Model model, @NotNull Consumer consumer, @NotNull UiContext context) {
    List candidates = findBranchesAtCommit(commit, model);
    CheckoutQuestion question = CheckoutQuestion.forBranches(candidates, model, context);
    RevisionChoice decision = new RevisionChoice(commit, question, consumer);
    question.ask(decision);
  }

  @NotNull
  public static List findBranchesAtCommit(@NotNull ObjectId commit, @NotNull Model model) {
    Branch currentRef = model.getCurrentBranch();
    RepoRefState refManager = model.getRefState();
    var branches = refManager.filterRefNames((Predicate<Branch>) ref -> ref.isLocal() && !ref.equals(currentRef) && commit.equals(refManager.objectIdOf(ref)));
    List sorted = Lists.sort(branches, RefKindComparator.DEFAULT);
    return sorted;
  }

  /**
   * Each accepted target becomes a CheckoutActionsHelper task named Check Out, with options built
   * from preferences.
   */
  public static Consumer createCheckoutConsumer(@NotNull Model model,
                                                RefreshSink executor,
                                                @NotNull GlobalStashSettingsProvider settingsProvider,
                                                @NotNull CompletionCallback completion,
                                                @NotNull AppContext appContext,
                                                Preferences preferences,
                                                @NotNull CheckoutPolicy policy,
                                                @Nullable CheckoutHook hook,
                                                @NotNull UiContext uiContext) {
    String taskName = "Check Out";
    return (Consumer<CheckoutTarget>) target -> executor.submit(
        new CheckoutActionsHelper(
            model,
            target,
            settingsProvider,
            completion,
            appContext,
            policy,
            uiContext,
            hook
        ),
        CheckoutActionsHelper.createOptions(taskName, preferences)
    );
  }

  /**
   * Builds a target with no fast-forward commit.
   */
  public static CheckoutTarget create(@NotNull NamedRef ref, @Nullable Branch branch, boolean current, boolean force) {
    return new CheckoutTarget(ref, branch, current, force, null);
  }

  CheckoutTarget(@NotNull NamedRef ref, @Nullable Branch branch, boolean current, boolean force, @Nullable ObjectId commit) {
    this.ref = ref;
    localBranch = branch;
    this.current = current;
    this.force = force;
    this.commit = commit;
  }

  @NotNull
  public NamedRef getRef() {
    return ref;
  }

  @Nullable
  public Branch getLocalBranch() {
    return localBranch;
  }

  public boolean isCurrent() {
    return current;
  }

  public boolean isForce() {
    return force;
  }

  @Nullable
  public ObjectId getCommit() {
    return commit;
  }

  private static void checkoutRemoteBranch(@NotNull Branch branch, Model model, RefreshSink executor, @NotNull Consumer consumer, @NotNull UiContext uiContext) {
    Assertions.check(branch.isRemote());

    RepoRefState refState = model.getRefState();
    // With zero or several matching local branches, the question is asked directly, without a
    // background comparison.
    Set references = RepoRefState.findRefsResolvingTo(branch, refState);
    ObjectId commit = refState.resolveObjectId(branch);
    // not exactly one matching local branch, so nothing to compare with
    if (references.size() != 1) {
      CheckoutQuestion question = CheckoutQuestion.forBranch(branch, model, uiContext);
      MultipleBranchesChoice handler = new MultipleBranchesChoice(commit, question, consumer);
      question.ask(handler);
      return;
    }
    Branch referenceBranch = (Branch) references.iterator().next();
    boolean currentBranch = Objects.equals(referenceBranch, refState.getHeadRef());

    executor.runInBackground((host, progress, cancelToken, uiContext1) -> {
      BranchRelation relation;
      try (GitRepository repository = host.createClientEnvironment(model)) {
        PooledRepository handle = repository.openHandle();
        var localCommit = refState.resolveObjectId(referenceBranch);
        // Classifies the local branch against the remote commit. The result is equal when they
        // match, ahead when local is ahead, behind when remote is ahead, and otherwise diverged.
        // For example, a remote two commits past local gives behind, which offers checkout with
        // fast-forward.
        if (Objects.equals(localCommit, commit)) {
          relation = BranchRelation.equal;
        } else {
          if (CommitCertifier.isAhead(localCommit, commit, handle, cancelToken)) {
            relation = BranchRelation.ahead;
          } else {
            if (CommitCertifier.isAhead(commit, localCommit, handle, cancelToken)) {
              relation = BranchRelation.behind;
            } else {
              relation = BranchRelation.diverged;
            }
          }
        }
      }
      return uiContext2 -> {
        // option stays null when a worktree holds the local branch, or when that branch is current
        // and not behind. The question is asked either way.
        LocalBranchOption option = null;
        Badge worktree = Worktree.locateBranch(referenceBranch, model.getWorktrees());
        if (worktree != null) {
          // Referencing branch is checked out in a worktree, no action.
        } else if (currentBranch && relation != BranchRelation.behind) {
          // Current branch and checkout target is not behind, no action.
        } else {
          // Fast-forward and checkout are possible actions.
          String fastForwardText = relation == BranchRelation.behind
              ? "Checkout and fast-forward local branch '" + referenceBranch.getDisplayName() + "'"
              : "Checkout local branch '" + referenceBranch.getDisplayName() + "'";
          option = new LocalBranchOption(fastForwardText, referenceBranch, relation);
        }

        var question = CheckoutQuestion.forBranchWithOption(branch, option, model, uiContext);
        LocalBranchChoice handler = new LocalBranchChoice(commit, question, consumer);
        question.ask(handler);
      };
    });
  }

  /**
   * With a tracking commit, this asks for fast-forward or plain checkout. It preselects the stored
   * git.switchBranch.fastForward value, false by default, and hands the answer to
   * FastForwardChoice. Without one, it confirms a plain checkout under
   * git.switchBranch.confirmation and delivers a target with no commit.
   */
  private static void confirmFastForward(Branch branch,
                                         @Nullable ObjectId trackingBranchCommit,
                                         @NotNull Consumer consumer,
                                         Preferences preferences,
                                         OptionStore optionStore,
                                         UiContext context) {
    Assertions.check(branch.isLocal());

    if (trackingBranchCommit != null) {
      String fastForwardPreferenceKey = "git.switchBranch.fastForward";
      ForwardMergeDialog dialog =
          new ForwardMergeDialog("sgCheckoutFastForwardMerge",
              DialogIcons.getQuestionIcon(),
              "Do you want to fast-forward-merge remote changes after checking out '" + branch.getName() + "'?",
              "Fast-forward-merging automatically moves the branch forward to the tracked remote branch.",
              "Fast-Forward-Merge",
              "Just Checkout",
              false,
              context);
      dialog.setDefaultChoice(optionStore.getBoolean(fastForwardPreferenceKey, false));
      FastForwardChoice decision = new FastForwardChoice(preferences, consumer, branch, trackingBranchCommit);
      dialog.open(decision);
    } else {
      String message = "Do you want to checkout the branch '" + branch.getName() + "'?";

      ConfirmDialog.confirm(
          "sgCheckoutLocalBranchConfirm",
          DialogIcons.getQuestionIcon(),
          message,
          "This will make '" + branch.getName() + "' your current branch.",
          "Checkout",
          preferences,
          "git.switchBranch.confirmation",
          context,
          () -> {
            CheckoutTarget target = CheckoutTarget.create(branch, null, false, false);
            consumer.accept(target);
          }
      );
    }
  }

  /**
   * Turns the answered question into a target. The ref is the selected branch or, when there is
   * none, a wrapper around the commit. The commit is kept only when fast-forward was chosen. For
   * example, no branch selected and no fast-forward gives an ObjectIdWrapper ref with a null
   * commit.
   */
  static void deliverTarget(@NotNull ObjectId commit, @NotNull CheckoutQuestion question, @NotNull Consumer consumer) {
    Branch selectedBranch = question.getSelectedBranch();
    Branch localBranch = question.getLocalBranch();
    boolean currentBranch = question.isCurrent();
    boolean force = question.isForce();
    ObjectId checkoutCommit = question.isFastForward() ? commit : null;
    NamedRef ref = selectedBranch != null ? selectedBranch : new ObjectIdWrapper(commit);
    CheckoutTarget target = new CheckoutTarget(ref, localBranch, currentBranch, force, checkoutCommit);
    consumer.accept(target);
  }
}
