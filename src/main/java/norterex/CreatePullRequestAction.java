/*
 * Offers an action that opens a pull request on the hosting platform for a local branch, and
 * pushes that branch first when needed. The branch comes from the commit view's branch selection
 * when fromTracking is set, and from the selected local ref otherwise. The action is active once
 * loaded pull-request state yields a current repository id, and applicable only when a branch is
 * also found. execute rereads refs on a background executor and asks PushHelper whether a push is
 * due. It then either publishes at once or returns a confirm dialog whose confirm handler receives
 * the push target and the publish step.
 */
package norterex;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CreatePullRequestAction extends AbstractBranchAction {
	private final ProviderRegistry prProvider;
	private final boolean fromTracking;

	/**
	 * Pushes the branch to the target's remote, mapped onto the upstream's name when the target
	 * has an upstream and under its own name otherwise, then runs afterPush; if the push throws,
	 * afterPush never runs.
	 */
	public static void pushAndRun(@NotNull Branch branch, @NotNull PushTarget target, @NotNull ThrowingRunnable afterPush, @NotNull GitRepository repo, @NotNull CommandOutputSink sink, @NotNull Progress progress, @NotNull CancelToken cancel, @NotNull UiContext ui) throws GitException {
		RefStorage remote = target.target;
		PushSpecBuilder builder = new PushSpecBuilder();
		Branch upstream = target.upstream;
		if (upstream != null) {
			builder.addMapping(branch, RefSpecs.branchRef(target.upstream.getName()));
		} else {
			builder.add(branch);
		}

		// The flag is true exactly when an explicit mapping was added above.
		PushSpec spec = builder.build(upstream != null);
		FollowUpAction pushAction = new FollowUpAction(remote, spec, false, ui);
		pushAction.setLeaseMode(LeaseMode.off);
		pushAction.run(repo, sink, progress, cancel);
		afterPush.run();
	}

	public CreatePullRequestAction(ActionHost host, ProviderRegistry prProvider, boolean fromTracking) {
		super(host);
		this.prProvider = prProvider;
		this.fromTracking = fromTracking;
	}

	@Override
	protected void updateTitle(@Nullable RepositoryViewState context, @Nullable ActionContext actionContext) {
		super.updateTitle(context, actionContext);
		// findPlatform is called with null when there is no view state, and its result is
		// dereferenced, so it must return a provider in both cases.
		Provider provider;
		if (context != null) {
			provider = this.prProvider.findPlatform(context.getModel());
		} else {
			provider = this.prProvider.findPlatform(null);
		}

		setTitle("Create " + provider.getTitle());
	}

	@Override
	protected boolean isApplicable(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
		RepoId service = this.getProvider(context);
		if (service == null) {
			return false;
		} else {
			Branch tracking = this.getTrackedBranch(context);
			return tracking != null;
		}
	}

	@Override
	protected boolean isActive(@NotNull RepositoryViewState context, @Nullable ActionContext actionContext) {
		RepoId service = this.getProvider(context);
		return service != null;
	}

	@Override
	protected void execute(@NotNull final RepositoryViewState context, @NotNull ActionContext actionContext) {
		final Model model = context.getModel();
		final Branch branch = Assertions.notNull(this.getTrackedBranch(context));
		// The task returns null when it has nothing more to do, or a callback that builds the push
		// confirmation with a dialog UI.
		actionContext.getExecutor().submit((environmentSource, progress, cancel, ui) -> {
			try (GitRepository repo = environmentSource.createClientEnvironment(model)) {
				// Refs are read fresh from the repository rather than the view snapshot, so a
				// branch deleted since selection is caught here.
				RepoRefState refs = ModelRefresh.readRefs(repo.openHandle().getRepository());
				ObjectId objectId = refs.objectIdOf(branch);
				if (objectId == null) {
					RepositoryCommand.LOG.warn("Branch not found anymore.");
					return null;
				}

				PushTarget target = PushHelper.preparePush(branch, objectId, model, context.getRefSnapshot(), (PushEnvironment) null, ui);
				if (target == null) {
					RepositoryCommand.LOG.warn("Push configuration could not be detected.");
				} else {
					// The identity comes from the upstream resolved in the fresh refs; it stays
					// null when the branch tracks nothing.
					Branch upstream = refs.resolveSymbolic(branch);
					UserIdentity identity = upstream != null ? upstream.getRemoteIdentity() : null;
					ProviderSession session = this.prProvider.findServiceOrThrow(model);
					ThrowingRunnable createPullRequest = () -> {
						session.publishChange(branch, null, identity);
					};
					// No push is needed, so the pull request is published directly on the executor
					// and no dialog is shown.
					if (!target.shouldPush) {
						createPullRequest.run();
						return null;
					} else {
						Provider platform = this.prProvider.findPlatform(model);
						return (dialogUi) -> {
							(new ConfirmDialog("stdCreatePullRequestPush", "Create a " + platform.getTitle(), "Branch needs to be pushed first.", "The local branch has to be pushed to the remote repository before a " + platform.getTerm() + " can be created.", "Push", false, dialogUi)).onConfirm(new CloseRepositoryAction(this, actionContext, model, branch, target, createPullRequest, repo, ui, platform));
						};
					}
				}
			}

			return null;
		});
	}

	/**
	 * Yields a repository id only when pull-request state is loaded, is a RepoPullRequestState and
	 * has a snapshot; any other case gives null, which makes the action inactive and inapplicable.
	 */
	@Nullable
	private RepoId getProvider(@NotNull RepositoryViewState context) {
		PullRequestListState state = context.getPullRequestState();
		return state.isLoaded() ? Nullables.map(state instanceof RepoPullRequestState repoState && repoState.getSnapshot() != null ? repoState.getSnapshot().getRepoIds() : null, (Function<RepoIdMap, RepoId>) (note) -> {
			return note.getCurrentRepoId();
		}) : null;
	}

	/**
	 * A null result makes the action inapplicable; with fromTracking a selected branch that is not
	 * local is rejected too.
	 */
	@Nullable
	private Branch getTrackedBranch(@NotNull RepositoryViewState context) {
		if (this.fromTracking) {
			BranchSelection selection = context.getCommitView().getBranchSelection();
			Branch branch = selection != null ? selection.getRef() : null;
			return branch != null && branch.isLocal() ? branch : null;
		} else {
			return context.getRefSelection().getRef() instanceof LocalRef localRef ? localRef.getBranch() : null;
		}
	}
}
