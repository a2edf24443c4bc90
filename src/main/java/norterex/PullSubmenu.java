/*
 * Pull submenu that lists the pull command, a fetch entry for each remote with a URL, a rebase
 * pull and a pull-all entry, and runs pulls as executor tasks. A host listener caches the host
 * state, which fillMenu reads for the repository and action context. addPullItems submits a
 * PullChoiceTask whose menu items call back into runPull.
 */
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
		@NotNull ActionHost actionHost)
	{
		super(actionHost);

		this.pullAction = pullAction;
		this.pullRebaseAction = pullRebaseAction;
		this.pullPolicy = pullPolicy;

		this.pullAllAction = new PullAllRemotesAction(actionHost);

		// fillMenu reads only this cached state, so before the first host change it shows just the
		// pull command.
		actionHost.addListener(() -> {
			this.selection = actionHost.getState();
		});
	}

	@Override
	protected void addPullItems(
		@NotNull Model model,
		@NotNull RefStorage remote,
		@NotNull RepositoryViewState context,
		@NotNull ActionContext actionContext,
		@NotNull UiContext uiContext)
	{
		RepositoryGitSettings branch = model.getBranchConfig();
		if (branch == null)
			return;

		// The PULL_OPTION flag is read here and passed into the task, which runs on the action
		// context's executor.
		boolean flag = branch.hasFlag(ConfigKey.PULL_OPTION);
		actionContext.getExecutor().submit(new PullChoiceTask(this, model, actionContext, model, remote, flag));
	}

	@Override
	public void fillMenu(@NotNull MenuBuilder builder)
	{
		builder.add(this.pullAction);

		Model model = Nullables.of(this.selection)
			.map(state -> state.context)
			.map(repoContext -> repoContext.getRepository())
			.get();
		ActionContext context = Nullables.map(this.selection, state -> state.actionContext);
		if (model != null && context != null)
		{
			// These early returns leave only the pull command: no current branch, or at most one
			// remote.
			if (model.getBranch() == null)
				return;

			RemoteInfo remoteInfo = model.getRemoteInfo();

			RefStorage activeRemote = remoteInfo.getTrackedRemote(true);
			List<RefStorage> remotes = remoteInfo.getRemoteEntries();
			if (remotes.size() <= 1)
				return;

			// Remotes are listed by name, and those without a URL are left out. The tracked remote
			// is recognised by identity, so it must be the same object that appears in
			// getRemoteEntries.
			List<RefStorage> remoteEntries = Lists.sorted(remotes, Comparator.comparing(RefStorage::getName));
			remoteEntries.stream()
				.filter(remote -> remote.getUrl() != null)
				.forEach(remote -> {
					builder.add(new FetchRemoteAction(model, remote, remote == activeRemote, context, this.getUiContext()));
				});
			builder.add(this.pullRebaseAction);
			builder.addSeparator();
			builder.add(this.pullAllAction);
		}
	}

	final void runPull(
		@NotNull Model model,
		@NotNull RefStorage remote,
		boolean isMerge,
		boolean rebase,
		@NotNull ActionContext actionContext,
		@NotNull UiContext ctx)
	{
		// foreground is true only for merges when the pull policy applies: isMerge=true with
		// isApplicable()=true gives true, and any other pair gives false. The task's fifth
		// argument repeats the same test.
		boolean foreground = isMerge && this.pullPolicy.isApplicable();
		PullTask task = new PullTask(model, remote, isMerge, rebase, isMerge &&
																												 foreground, actionContext.getWindow(), actionContext.getAppContext(), ctx);
		TaskOptions options = new TaskOptions("Pull");

		actionContext.getExecutor().execute(task, options);
	}

	/**
	 * Returns true only when the head branch resolves to an upstream branch, the two have
	 * diverged, and RewriteDetector, called with 1, reports a rewrite; a missing ref or any other
	 * relation gives false.
	 */
	private static boolean canPullSafely(@NotNull GitRepository gitRepository) throws GitException
	{
		Repository2 repository = gitRepository.openHandle().getRepository();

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
