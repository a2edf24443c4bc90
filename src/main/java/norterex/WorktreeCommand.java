/*
 * Manages linked worktrees with git worktree add, prune and remove. To list prunable worktrees, it
 * reads the current worktree state, runs prune in dry-run mode, and lets WorktreePruneHandler
 * match each reported name to an entry in that state.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class WorktreeCommand extends RepoCommand
{
	private final GitRepository repository;

	public WorktreeCommand(@NotNull GitRepository repository)
	{
		super(repository);
		this.repository = repository;
	}

	public void addWorktree(@NotNull Path path, @NotNull Branch branch, @NotNull OutputMode outputMode, Progress progressNotifier)
		throws GitException
	{
		PathList command = new PathList("worktree");
		command.add("add");
		command.add(PathUtil.pathToString(path));
		command.add(branch.shortName());
		// ProgressParser reads lines that start with the checkout prefix and reports them to
		// progressNotifier.
		runCommand(command, outputMode, new ProgressParser(progressNotifier, "Checking out files: "));
	}

	public void pruneWorktrees(OutputMode outputMode)
		throws GitException
	{
		runCommand(PathList.of("worktree", "prune"), outputMode);
	}

	public List listPrunableWorktrees(OutputMode outputMode)
		throws GitException
	{
		Worktree worktree = Worktree.fromRepo(repository.openHandle());
		// Missing state or any recorded problem stops the method here, because the handler matches
		// names against this state.
		if (worktree == null || worktree.getProblems() != null)
			throw new GitException("No valid worktree state of the repository.");
		WorktreePruneHandler handler = new WorktreePruneHandler(worktree, outputMode);
		PathList command = PathList.of("worktree", "prune", "--dry-run");
		runCommand(command, handler);
		// A single unmatched line makes the whole list unreliable, so the method throws instead of
		// returning a partial list.
		if (handler.unresolved) throw new GitException("Pruneable worktrees could not be detected reliable.");
		return handler.worktrees;
	}

	public void removeWorktree(Path path, OutputMode outputMode)
		throws GitException
	{
		// The state is only checked here and not otherwise used; invalid state aborts the removal
		// before git runs.
		Worktree worktree = Worktree.fromRepo(repository.openHandle());
		if (worktree == null || worktree.getProblems() != null)
			throw new GitException("No valid worktree state of the repository.");

		PathList command = new PathList("worktree");
		command.add("remove");
		command.add(PathUtil.pathToString(path));
		runCommand(command, outputMode);
	}
}
