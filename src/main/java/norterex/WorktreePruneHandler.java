/*
 * Parses the output of a dry-run worktree prune. It collects the worktree entries git reports and
 * flags any report it cannot match to the known state.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class WorktreePruneHandler extends LineHandler
{
	final List worktrees = new ArrayList();

	private final Worktree worktreeState;
	/**
	 * Set once any removal line cannot be matched, and never cleared afterwards.
	 */
	boolean unresolved;

	protected WorktreePruneHandler(Worktree worktree, OutputMode outputMode)
	{
		super(outputMode);
		worktreeState = worktree;
	}

	@Override
	public void parseLine(@NotNull String line)
	{
		recordWorktreeRemoval(line);
		super.parseLine(line);
	}

	@Override
	public void onErrorLine(@NotNull String line)
	{
		// Removal lines are checked on the error stream as well, so reports are caught whichever
		// stream git uses.
		recordWorktreeRemoval(line);
		super.onErrorLine(line);
	}

	private void recordWorktreeRemoval(@NotNull String line)
	{
		if (line.startsWith("Removing worktrees/"))
		{
			line = line.substring("Removing worktrees/".length());
			int colonPos = line.indexOf(": ");
			// For "Removing worktrees/feature: reason" the name is "feature". A missing ": ", or
			// one at the very start, yields no entry.
			WorktreeEntry entry = colonPos > 0 ? worktreeState.findEntry(line.substring(0, colonPos)) : null;
			if (entry != null) worktrees.add(entry);
			else unresolved = true;
		}
	}
}
