package norterex;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PullSubmenu extends RemoteActionBase
				   implements Selectable
{
	private final Command pullAction;
	private final Command pullRebaseAction;
	private final StateCheck 	 pullPolicy;
	private final Command pullAllAction;

	@Nullable
	private ActionState selection;

	public PullSubmenu(
		@NotNull Command pullAction,
		@NotNull Command pullRebaseAction,
		@NotNull StateCheck pullPolicy,
		@NotNull ActionHost selection)
	{
		super(selection);

		this.pullAction = pullAction;
		this.pullRebaseAction = pullRebaseAction;
		this.pullPolicy = pullPolicy;

		this.pullAllAction = new PullAllRemotesAction(selection);

		selection.addListener(() -> {
			this.selection = selection.getState();
		});
	}

	@Override
	protected void addPullItems(
		@NotNull Model repoRef,
		@NotNull RefStorage remoteRef,
		@NotNull RepositoryViewState repoContext,
		@NotNull ActionContext context,
		@NotNull UiContext callback)
	{
		RepositoryGitSettings branch = repoRef.getBranchConfig();
		if (branch == null)
			return;

		boolean flag = branch.hasFlag(ConfigKey.PULL_OPTION);
		context.getExecutor().submit(new PullChoiceTask(this, repoRef, context, repoRef, remoteRef, flag));
	}

	@Override
	public void fillMenu(@NotNull MenuBuilder builder)
	{
		builder.add(this.pullAction);

		Model repoState = Nullables.of(this.selection)
			.map(state -> state.context)
			.map(repoContext -> repoContext.getRepository())
			.get();
		ActionContext context = Nullables.map(this.selection, state -> state.actionContext);
		if (repoState != null && context != null)
		{
			if (repoState.getBranch() == null)
				return;

			RemoteInfo remoteCompletion = repoState.getRemoteInfo();

			RefStorage activeRemote = remoteCompletion.getTrackedRemote(true);
			List<RefStorage> remotes = remoteCompletion.getRemoteEntries();
			if (remotes.size() <= 1)
				return;

			List<RefStorage> remoteEntries = Lists.sorted(remotes, Comparator.comparing(RefStorage::getName));
			remoteEntries.stream()
				.filter(remote -> remote.getUrl() != null)
				.forEach(remote -> {
					builder.add(new FetchRemoteAction(repoState, remote, remote == activeRemote, context, this.getUiContext()));
				});
			builder.add(this.pullRebaseAction);
			builder.addSeparator();
			builder.add(this.pullAllAction);
		}
	}

	final void runPull(
		@NotNull Model repoRef,
		@NotNull RefStorage remoteRef,
		boolean isMerge,
		boolean rebase,
		@NotNull ActionContext repoInfo,
		@NotNull UiContext ctx)
	{
		boolean foreground = isMerge && this.pullPolicy.isApplicable();
		PullTask task = new PullTask(repoRef, remoteRef, isMerge, rebase, isMerge &&
																												 foreground, repoInfo.getWindow(), repoInfo.getAppContext(), ctx);
		TaskOptions EventExecutionContext = new TaskOptions("Pull");

		repoInfo.getExecutor().execute(task, EventExecutionContext);
	}

	private static boolean canPullSafely(@NotNull GitRepository context) throws GitException
	{
		Repository2 repository = context.openHandle().getRepository();

		RepoRefState state = ModelRefresh.load(repository);

		Branch localRef = state.getHeadRef();
		if (localRef == null)
			return false;

		Branch remoteRef = state.resolveSymbolic(localRef);
		if (remoteRef == null)
			return false;

		if (CommitComparator.compareBranches(
			localRef,
			remoteRef,
			state,
			CommitComparatorFactory.create(
				state.getRefDatabase(),
				Set.of(),
				repository
			).build()) != Relation.diverged)
			return false;

		return RewriteDetector.isRewritten(localRef, remoteRef, state, 1, repository);
	}
}
