package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A task which hands the owner's selected pull request to its provider and removes the local pull request branch.
 */
class ForcedRunTask extends NullRunner {
	final ForcedRunTaskOwner owner;

	ForcedRunTask(ForcedRunTaskOwner owner, RepoRef repoRef) {
		super(repoRef);
		this.owner = owner;
	}

	@Override
	public boolean isOn() {
		return true;
	}

	@Override
	@Nullable
	protected Result execute(@NotNull NodeHandle ctx, @NotNull GitRepository repository,
	                         @NotNull CommandOutputSink output, @NotNull ModelNotifier repoInfos,
	                         @NotNull Progress progress, @NotNull CancelToken cancellationToken) throws GitException {
		// The owner's fields are read when the task runs, not when it is built, so later owner
		// changes are seen.
		ProviderSession provider = owner.providers.registry.findServiceOrThrow(owner.model);

		// pass the selected pull request to the provider
		RefreshAnchor oldAnchor = owner.selection.getAnchor();
		provider.pull(oldAnchor);

		// remove the local pull request branch
		Branch branch = PullRequestSummary.fromAnchor(oldAnchor);
		// Deletion follows the provider call. If that call throws, the branch remains.
		repository.createShowOperations().deleteRef(branch, output.getOutput());

		return null;
	}
}
