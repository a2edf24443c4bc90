/*
 * Deletes the ref of each given branch through one update-ref command created from the repository;
 * the task returns no result.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A task which deletes the local refs of pull requests.
 */
final class DropLocalDataTask extends AbstractRunner {
	private final List<Branch> branches;

	DropLocalDataTask(@NotNull RepoRef repoRef, @NotNull List<Branch> branches) {
		super(repoRef);
		this.branches = branches;
	}

	@Override
	@Nullable
	protected Result execute(@NotNull NodeHandle ctx, @NotNull GitRepository repository,
	                         @NotNull CommandOutputSink output, @NotNull ModelNotifier repoInfos, @NotNull Progress progress,
	                         @NotNull CancelToken cancellationToken) throws GitException {
		final UpdateRefCommand command = repository.createShowOperations();
		// The refs are deleted in list order, and a GitException stops the loop and leaves the
		// later refs in place.
		for (Branch branch : branches) {
			command.deleteRef(branch, output.getOutput());
		}
		return null;
	}
}
