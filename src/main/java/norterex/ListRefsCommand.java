/*
 * Lists the local branches of the repository at a path and hands them to a handler. The repository
 * is opened through a reader built from the git executable's path, and it is locked only while the
 * branches are read. It returns no UI result.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ListRefsCommand extends RepositoryTask {

	private final RemoteRefsHandler resultHandler;
	private final GitClient gitExecutable;

	private final Path path;

	public ListRefsCommand(
			Path path,
			RemoteRefsHandler resultHandler,
			GitClient aGitExecutable) {
		this.gitExecutable = aGitExecutable;
		this.path = path;
		this.resultHandler = resultHandler;
	}

	@Override
	protected norterex.Result execute(@NotNull Progress progress, @NotNull CancelToken cancelToken)
			throws ConfigFileException, RefException, RepositoryException {

        RepoOpener opener = new RepoReader(gitExecutable.getPath());
        PooledRepository repository = opener.open(path, ObjectSetChecker.NONE);

        // Unlocking in finally means a failing listing never leaves the repository locked; the
        // handler runs after the lock is released.
        repository.lock();
        List<Branch> branches;

        try {
        	branches = BranchListing.localBranches(repository);
        } finally {
			repository.unlock();
        }

        resultHandler.onRefs(path, branches);

        return null;
	}
}
