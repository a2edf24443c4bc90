/*
 * Drives the Integrate action for a feature branch. run() gathers the feature head, its tracked
 * branch and the task context, then hands an IntegrateTask, which receives this instance, to the
 * refresh sink. The package-visible step methods each return a Result to show, or null when the
 * step has nothing to report. They read refs through a RefConsumer and reopen Repository2 after
 * each git change so later reads see new refs. Static helpers bring the local trunk ref in line
 * with its upstream and fetch the remotes tracked by the feature and trunk branches. Two
 * BooleanProperty settings and the preferences decide whether a step's notice is a dialog, a
 * progress dialog, a plain TaskResult or nothing.
 */
package norterex;

import com.miratra.norterex.AppContext;
import com.miratra.q.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FeatureIntegrator {
	private static final Logger logger = LoggerFactory.getLogger("std.integrate");
	/**
	 * When true, showNotice returns null for notices flagged as messages, so successful steps do
	 * not stop the run.
	 */
	private static final BooleanProperty runMultipleStepsOption = new IntegrateRunMultipleStepsOption();
	/**
	 * When true, integrateRemoteBranch returns null instead of the push-first dialog for a branch
	 * detected as a complete rewrite of its remote branch.
	 */
	private static final BooleanProperty allowRewriteOption = new IntegrateAllowRewriteOption();

	@NotNull
	final Model repository;
	@NotNull
	private final RefSnapshot featureBranch;
	@NotNull
	final TrackedRefs trunkBranch;
	@NotNull
	private final ActionContext taskContext;
	/**
	 * Whether this is non-null sets the flag run() passes to IntegrateContext.
	 */
	@Nullable
	final RefStorage remoteBranch;
	@NotNull
	final Preferences preferences;
	@NotNull
	final UiContext uiHost;

	public FeatureIntegrator(@NotNull Model repository, @NotNull RefSnapshot featureBranch, @NotNull TrackedRefs trunkBranch, @NotNull ActionContext taskContext, @Nullable RefStorage remoteBranch, @NotNull Preferences preferences, @NotNull UiContext uiHost) {
		super();
		this.repository = repository;
		this.featureBranch = featureBranch;
		this.trunkBranch = trunkBranch;
		this.taskContext = taskContext;
		this.remoteBranch = remoteBranch;
		this.preferences = preferences;
		this.uiHost = uiHost;
	}

	/**
	 * Only sets up and submits the task; the integration steps run inside IntegrateTask on the
	 * refresh sink. The task title is "Integrate " plus the trunk's short name, for example
	 * "Integrate main".
	 */
	public void run() {
		RepoRefState repoState = repository.getRefState();
		Branch localRef = featureBranch.getHead();
		Branch localTrackedRef = resolveTracked(localRef, repoState);
		RefreshSink refreshSink = taskContext.getRefreshSink();
		AppContext appContext = taskContext.getAppContext();
		CompletionCallback completionCallback = taskContext.getCompletionCallback();
		String trunkBranchName = getTrunkName(trunkBranch);
		TaskOptions taskOptions = new TaskOptions("Integrate " + trunkBranchName);
		IntegrateContext myContext = new IntegrateContext(trunkBranchName, remoteBranch != null);
		IntegrateTask task = new IntegrateTask(this, repository, localRef, myContext, localTrackedRef, trunkBranchName, completionCallback, appContext, refreshSink);
		refreshSink.execute(task, taskOptions);
	}

	@Nullable
	public static Branch resolveTracked(@NotNull Branch localRef, @NotNull RepoRefState repoState) {
		return repoState.resolveSymbolic(localRef);
	}

	@NotNull
	public static BaseInfo updateTrunkBranch(boolean allowAhead, @NotNull TrackedRefs trunkBranch, @NotNull CommitComparatorFactory cFactory, @NotNull RepoRefState repoState, @NotNull GitRepository repository, @NotNull OutputMode outMode)
			throws GitException {
		ObjectId trunkCommitId = trunkBranch.resolveCommit(repoState);
		if (trunkCommitId == null)
			throw new GitException("Trunk branch '" + trunkBranch.getShortName() + "' does not exist anymore.");

		DivergenceResult divergence = trunkBranch.compareWith(repoState, cFactory);
		if ((divergence == null) || (divergence.status == Relation.equal))
			return new BaseInfo(trunkCommitId, null);

		// Secondary is the local side of the comparison and primary the upstream side; the
		// messages and setUpstream below rely on that order.
		Branch secondaryBranch = divergence.ref;
		Branch primaryBranch = divergence.upstreamRef;
		if (divergence.status == Relation.diverged) {
			String text = "Local branch '" + divergence.ref.getName() + "' is diverged from remote branch '" + divergence.upstreamRef.getName() + "'.";
			throw new GitException("Can't update trunk branch '" + trunkBranch.getShortName() + "'", text);
		}

		if ((divergence.status == Relation.ahead) && allowAhead)
			return new BaseInfo(Asserts.assertNotNull(divergence.refCommit), Asserts.assertNotNull(divergence.upstreamCommit));
		// A direct ref update is done only for a branch other than HEAD; for the checked-out
		// branch the method falls through to the final throw asking for both branches to point at
		// the same commit.
		if (!Objects.equals(repoState.getHeadRef(), secondaryBranch)) {
			boolean updateTrackedRef = false;
			Branch trackedSecondary = repoState.resolveSymbolic(secondaryBranch);
			// A missing tracking link is repaired after the update via setUpstream; a link to any
			// other branch is refused with an exception before anything is written.
			if (!Objects.equals(trackedSecondary, trunkBranch.getPrimary())) {
				updateTrackedRef = true;
				if (trackedSecondary != null)
					throw new GitException("Unexpected tracked branch '" + trackedSecondary.getName() + "' for trunk branch '" + secondaryBranch.getName() + "'");
			}
			// Moves the local branch to the commit resolved at the start of the method, not to a
			// commit re-read after the comparison.
			repository.createShowOperations().updateRef(secondaryBranch, trunkCommitId, "Update '" + secondaryBranch.getName() + "' to '" + primaryBranch.getName() + "'", outMode);
			if (updateTrackedRef) {
				repository.createMergeOperations().setUpstream(secondaryBranch, primaryBranch, outMode);
			}

			return new BaseInfo(trunkCommitId, null);
		}

		throw new GitException("Can't update trunk branch '" + trunkBranch.getShortName() + "'", "Local branch '" + secondaryBranch.getName() + "' and remote branch '" + primaryBranch.getName() + "' must point to the same commit.");
	}

	@NotNull
	public static String getTrunkName(@NotNull TrackedRefs trunkBranch) {
		String shortName = trunkBranch.getShortName();
		return shortName;
	}

	public static void updateTrunkRefs(@Nullable RefStorage remoteRepo, @NotNull RepoRefState repoState, @NotNull Branch secondaryRef, @NotNull TrackedRefs trunkBranch, @NotNull GitRepository repository, @NotNull OutputMode outMode, @NotNull Progress progress, @NotNull Repository2 repo2)
			throws GitException {
		Branch secondaryTrackedRef = resolveTracked(secondaryRef, repoState);
		Branch trunkTrackedReference = resolveTracked(trunkBranch.getLocalRef(), repoState);
		if ((secondaryTrackedRef == null) && (trunkTrackedReference == null))
			return;
		RefStorage secondaryUpstream = resolveRemoteTracking(secondaryTrackedRef, remoteRepo, repoState);
		RefStorage trunkUpstream = resolveRemoteTracking(trunkTrackedReference, remoteRepo, repoState);
		RemoteInfo remoteInfo = repoState.getRefTable();
		Database database = Database.create();
		mapBranchToRef(secondaryTrackedRef, remoteInfo, secondaryUpstream, database);
		mapBranchToRef(trunkTrackedReference, remoteInfo, trunkUpstream, database);

		// Remotes are sorted by name and each remote's branches by RefKindComparator, so the fetch
		// order is the same on every run.
		for (RefStorage remote : (List<RefStorage>) Lists.sorted(database.getRemoteBranches(), Comparator.comparing(RefStorage::getName))) {
			repository.createCheckoutOperations().fetchList(remote, Lists.sorted(database.getLocalBranchesFor(remote), RefKindComparator.DEFAULT_ORDER), false, 0, outMode, progress);
		}

		// Reopens the state so refs read after this call include the fetched commits.
		repo2.reopenState();
	}

	@Nullable
	private Result checkFetchedRemote(@Nullable Branch localRef, @NotNull RepoRefState before, @NotNull RepoRefState after, @NotNull String trunkBranchName, IntegrateContext context) {
		if (localRef == null)
			return null;
		ObjectId oldId = before.resolveRef(localRef);
		ObjectId newId = after.resolveRef(localRef);
		if ((oldId != null) && (newId != null)) {
			if (Objects.equals(oldId, newId))
				return null;

			return showNotice("stdFeatureIntegrateRemoteFeatureBranchChanged", "Review the fetched commits.", "New commits have been fetched to remote branch '" + localRef.getName() + "'." + "\n\nYou may now review these new commits, then invoke Integrate again to actually integrate them.", true, context);
		}

		return brokenRefsResult(trunkBranchName);
	}

	@Nullable
	final Result integrateRemoteBranch(@NotNull Branch localRef, @Nullable Branch upstreamRef, @NotNull String trunkBranchName, @NotNull RefConsumer repo, @NotNull Repository2 repo2, @NotNull OutputMode outMode, @NotNull GitRepository repository, IntegrateContext context,
									   @NotNull Progress progress, @NotNull CancelToken cancel)
			throws GitException {
		if (upstreamRef == null)
			return null;
		Relation fRelation = CommitComparator.compareBranchesIn(localRef, upstreamRef, repo.getRefState(), repo2);
		if (fRelation == Relation.equal)
			return null;
		if (fRelation == Relation.behind) {
			repository.createBlameOperations().merge(upstreamRef, true, MergeMode.FF_ONLY, null, outMode);
			refreshState(repo2, repo);
			return null;
		}
		// The empty statement leaves an ahead branch untouched; the method then returns null at
		// the end.
		if (fRelation == Relation.ahead)
			;
		else if (RewriteDetector.isCompleteRewrite(localRef, upstreamRef, repo.getRefState(), 2, repo2)) {
			if (allowRewriteOption.getValue())
				return null;

			return (ui) -> Dialogs.show("stdFeatureIntegrateDivergedCompleteRewrite", "Integrate Trunk", "Feature branch needs to be pushed before integrating changes from the " + trunkBranchName + " branch.", "Your local feature branch seems to be a rewrite of the remote branch. Most likely, you don't want to integrate remote branch changes again, but instead integrate the " + trunkBranchName + " branch. To do so, first push the feature branch, then invoke Integrate again.", false, ui, new ArgumentItem[0]);
		} else {
			RebaseRunner.rebase(localRef, upstreamRef, true, true, outMode, repository, progress, cancel, uiHost);
			// The state must be reopened before reading the refs again, or the comparison below
			// would still see the pre-rebase commits.
			refreshState(repo2, repo);
			ObjectId localId = repo.getRefState().resolveRef(localRef);
			ObjectId upstreamId = repo.getRefState().resolveRef(upstreamRef);
			if ((localId == null) || (upstreamId == null))
				return brokenRefsResult(trunkBranchName);
			Relation rebaseResult = CommitComparator.compareBranchesIn(localRef, upstreamRef, repo.getRefState(), repo2);
			// A rebase that leaves the branch diverged or behind counts as failed; ahead means it
			// succeeded and its notice is flagged as a message, so the multi-step option can skip
			// it; equal falls through to null.
			if ((rebaseResult == Relation.diverged) || (rebaseResult == Relation.behind))
				return (ui) -> Dialogs.show("stdFeatureIntegrateRemoteFailed", "Integrate Trunk", "Integrating the remote changes failed.", "You have to integrate the remote branch '" + upstreamRef.getName() + "' manually.", false, ui, new ArgumentItem[0]);
			if (rebaseResult == Relation.ahead)
				return showNotice("stdFeatureIntegrateRemoteSucceeded", "Verify integrated remote changes.", "The local feature branch has been rebased onto the remote branch '" + upstreamRef.getName() + "'." + "\n\nYou may now verify and push the branch, then invoke Integrate again.", true, context);
		}

		return null;
	}

	@Nullable
	private Result checkTrunkDivergence(@NotNull TrackedRefs trunkBranch, @NotNull RepoRefState repoState, @NotNull Repository2 repo2, @NotNull IntegrateContext context) throws GitException {
		CommitComparatorFactory factory = CommitComparatorFactory.create(repoState.getRefDatabase(), Set.of(), repo2);

		DivergenceResult divergence = trunkBranch.compareWith(repoState, factory);
		if ((divergence == null) || (divergence.status == Relation.behind) || (divergence.status == Relation.equal)) {
			return null;
		} else {
			boolean ahead = divergence.status == Relation.ahead;
			String trunkBranchName = getTrunkName(this.trunkBranch);
			String dialogKey = ahead ? "stdFeatureIntegrateRemoteMainBranchAhead" : "stdFeatureIntegrateRemoteMainBranchDiverged";
			String progressTitle = "Resolve diverged " + trunkBranchName + " branch.";
			String progressMessage = "Branch '" + divergence.ref.getName() + "' is " + (ahead ? "ahead of" : "diverged from") + " '" + divergence.upstreamRef.getName() + "'." + "\n\nConsolidate the '" + trunkBranchName + "'-branch, then invoke Integrate again.";
			return showNotice(dialogKey, progressTitle, progressMessage, false, context);
		}
	}

	@Nullable
	final Result integrateTrunkBranch(@NotNull Branch localRef, @NotNull TrackedRefs trunkBranch, @Nullable RefStorage remoteRepo, @NotNull RefConsumer repo, @NotNull Repository2 repo2, @NotNull CommandOutputSink outSink, @NotNull ModelNotifier modelNotifier,
									  @NotNull GitRepository repository, @Nullable CompletionCallback completionCallback, @Nullable AppContext appContext, IntegrateContext context, @NotNull Progress progress, @NotNull CancelToken cancel)
			throws GitException {
		String trunkBranchName = getTrunkName(trunkBranch);
		RepoRefState refState = repo.getRefState();
		ObjectId trunkTargetCommitId = trunkBranch.resolveCommit(refState);
		ObjectId localCommitId = refState.resolveRef(localRef);
		if ((trunkTargetCommitId == null) || (localCommitId == null))
			return brokenRefsResult(trunkBranchName);
		CommitComparatorFactory cFactory = CommitComparatorFactory.create(refState.getRefDatabase(), Set.of(), repo2);
		List localCommits = new ArrayList<>();
		List upstreamCommits = new ArrayList<>();
		// Splits the commits that differ into those only on the feature side and those only on the
		// trunk side; for example a feature with 3 own commits and a trunk with 2 new ones fills
		// both lists, so isComplete is false.
		CommitComparator.collectDifferences(localCommitId, trunkTargetCommitId, localCommits, upstreamCommits, cFactory.build());
		if (upstreamCommits.isEmpty())
			return null;
		boolean isComplete = localCommits.isEmpty();
		DivergenceResult divergence = trunkBranch.compareWith(refState, cFactory);
		// The trunk is updated with allowAhead false, so a behind trunk is first moved to its
		// upstream before MergeOperation runs the IntegrateCallback.
		if ((divergence == null) || (divergence.status == Relation.behind) || (divergence.status == Relation.equal)) {
			OutputMode outMode = outSink.getOutputMode();
			updateTrunkBranch(false, trunkBranch, cFactory, ModelRefresh.of(repo2), repository, outMode);
			MergeOperation.run(new IntegrateCallback(this, isComplete, trunkBranch, localRef, outMode, repository), SubmoduleSyncMode.on, repository, completionCallback, appContext, outSink, modelNotifier, progress, cancel);
			StringBuilder text = new StringBuilder();
			text.append("The feature branch has been rebased onto '");
			text.append(trunkBranch.getShortName());
			text.append("'.");
			text.append("\n\nYou may now verify ");
			// The push hint is added only when a remote is known, since without one there is
			// nowhere to push.
			if (remoteRepo == null) {
				text.append("the branch.");
			} else {
				text.append("and push the branch.");
			}
			return showNotice("stdFeatureIntegrateMainSucceeded", "Verify integrated " + trunkBranchName + " changes.", text.toString(), true, context);
		}

		// Ahead and diverged trunks share one dialog key; only the wording differs. This notice is
		// flagged as a message, unlike the one in checkTrunkDivergence.
		String dialogKey = "stdFeatureIntegrateRemoteMainBranchDiverged";
		String progressTitle = "Resolve diverged " + getTrunkName(this.trunkBranch) + " branch.";
		String progressMessage = "Branch '" + divergence.ref.getName() + "' is " + (divergence.status == Relation.ahead ? "ahead of" : "diverged from") + " '" + divergence.upstreamRef.getName() + "'." + "\n\nReview, then invoke Integrate again.";
		return showNotice(dialogKey, progressTitle, progressMessage, true, context);
	}

	@Nullable
	final Result pushFeatureBranch(@NotNull Branch localRef, @Nullable Branch upstreamRef, @NotNull RefConsumer repo, @Nullable RefStorage remoteRepo, GitRepository repository, CommandOutputSink outSink, RepoRef repoRef, @NotNull String trunkBranchName, RefreshSink refreshSink)
			throws GitException {
		if (upstreamRef == null)
			return null;
		RepoRefState refState = repo.getRefState();
		RefStorage upstream = resolveRemoteTracking(upstreamRef, remoteRepo, refState);
		if (upstream == null)
			return null;
		ObjectId localId = refState.resolveRef(localRef);
		ObjectId upstreamId = refState.resolveRef(upstreamRef);
		if ((upstreamId == null) || (localId == null))
			return brokenRefsResult(trunkBranchName);
		if (Objects.equals(localId, upstreamId))
			return null;
		// The plan and PushTask are built ahead of time but only the confirm-dialog path hands
		// them on, through PushChoiceListener.
		PushPlan pushPlan = new PushPlan(null);
		PushSpecBuilder specBuilder = new PushSpecBuilder();
		specBuilder.setSource(localRef);
		PushSpec pushSpec = specBuilder.build(false);
		pushPlan.add(new PushRequest(repoRef, upstream, pushSpec, LeaseMode.withLease, false));
		PushTask pushTask = new PushTask(pushPlan, uiHost);
		String settingKey = "stdFeatureIntegratePush";
		// A null value means the user has not stored a choice yet, which is what sends the flow to
		// the dialog below.
		Boolean pushEnabled = preferences.getBoolean(settingKey);
		if (pushEnabled != null) {
			if (pushEnabled)
				pushBranch(localRef, upstream, repository, outSink, Progress.NONE, CancelToken.NONE, uiHost);
			else
				return new TaskResult("Ready to Push", 3);
			return new TaskResult("Feature branch pushed", 3);
		}
		return (ui) -> {
			ConfirmDialog confirmDialog = new ConfirmDialog(AbstractDialog.DEFAULT, "stdFeatureIntegratePush", "Integrate Trunk", "Do you want to push the feature branch?", "Your feature branch is already up-to-date. After pushing the branch, you can Finish the feature.", "Push", "Don't Push", true, ui);
			confirmDialog.addCheckBox("Remember choice", false);
			confirmDialog.setChoiceListener(new PushChoiceListener(this, refreshSink, pushTask, localRef, upstream, repository, confirmDialog));
		};
	}

	@Nullable
	private Result showNotice(String messageKey, String first, String second, boolean message, IntegrateContext context) {
		if (message && runMultipleStepsOption.getValue())
			return null;
		if (!preferences.getBoolean("std.integrate.progress", true)) {
			if (!message) {
				return ui -> Dialogs.show(messageKey, "Integrate Trunk", first, second, false, ui, new ArgumentItem[0]);
			}
			return new TaskResult(StringUtil.stripSuffix(first, "."), 3);
		}
		return ui -> {
			// The dialog is built on the UI thread, queued for later rather than built inside the
			// Result callback.
			UiThread.runLater(() -> {
				logger.debug("Show: " + first + " - " + second);
				ProgressDialog progressDialog = new ProgressDialog("stdFeatureIntegrateProgress", first, second, context, ui, (doNotShow) -> {
					// The checkbox value is stored inverted: ticking "do not show" turns the
					// progress preference off, so later notices take the non-progress path.
					preferences.setBoolean("std.integrate.progress", !doNotShow);
				});
				progressDialog.show(Gravity.CENTER);
			});
		};
	}

	@Nullable
	private static RefStorage resolveRemoteTracking(@Nullable Branch localRef, @Nullable RefStorage fallback, @NotNull RepoRefState repoState) {
		if (localRef == null)
			return fallback;
		UserIdentity ident = localRef.getIdentity();
		if (ident == null)
			return fallback;
		RefStorage remote = repoState.getRefTable().get(ident);
		return remote == null ? fallback : remote;
	}

	private static void mapBranchToRef(@Nullable Branch localTrackedRef, @NotNull RemoteInfo remoteInfo, @Nullable RefStorage remoteTrackedRef, @NotNull Database tracking) throws GitException {
		// Skips the entry when either side is missing; otherwise records the server-side name of
		// the tracked branch under its remote so updateTrunkRefs can fetch it.
		if (localTrackedRef == null)
			return;

		if (remoteTrackedRef == null)
			return;

		tracking.put(remoteTrackedRef, remoteInfo.getServerRef(localTrackedRef));
	}

	/**
	 * Pushes the local branch to the given remote with lease mode, the same mode as the plan built
	 * in pushFeatureBranch, running the follow-up action directly rather than through a task.
	 */
	static void pushBranch(Branch localRef, RefStorage upstream, GitRepository repository, CommandOutputSink outSink, Progress progress, CancelToken cancel, UiContext uiHost) throws GitException {
		PushSpecBuilder specBuilder = new PushSpecBuilder();
		specBuilder.setSource(localRef);
		PushSpec pushSpec = specBuilder.build(false);
		LeaseMode leaseMode = LeaseMode.withLease;
		FollowUpAction followUpset = new FollowUpAction(upstream, pushSpec, false, uiHost);
		followUpset.setLeaseMode(leaseMode);
		followUpset.run(repository, outSink, progress, cancel);
	}

	private static void refreshState(@NotNull Repository2 repo2, @NotNull RefConsumer repo) throws GitException {
		// Order matters: repo2 is reopened first so the consumer receives a model built from the
		// freshly read state.
		repo2.reopenState();
		repo.accept(ModelRefresh.of(repo2));
	}

	@NotNull
	private static Result brokenRefsResult(String trunkBranchName) {
		Result result = ui -> Dialogs.show("stdFeatureIntegrateRefsBroken", "Integrate Trunk", "Some refs are broken.", "Either the local or remote feature branch or " + trunkBranchName + " branch seems to have been broken unexpectedly.", false, ui, new ArgumentItem[0]);
		return result;
	}
}
