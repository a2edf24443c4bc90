/*
 * Drives git update-index to place a known blob at a path in the index, to refresh cached stat
 * data, and to switch the assume-unchanged or skip-worktree flag on a list of paths.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UpdateIndexCommand extends RepoCommand
{
	public UpdateIndexCommand(@NotNull GitCommandContext context)
	{
		super(context);
	}

	public void addIndexEntry(
		ContextRef path,
		ObjectType mode,
		ObjectId blobId,
		boolean add,
		OutputMode outputMode)
		throws GitException
	{
		String modeString;
		// Only regular files and executable files map to a git mode, 644 and 755. Any other type
		// throws before a process starts.
		if (mode == ObjectType.REGULAR_FILE) modeString = "644";
		else if (mode == ObjectType.EXECUTABLE_FILE) modeString = "755";
		else throw new GitException("Can't runCacheInfo for mode '" + mode + "'");

		PathList command = new PathList("update-index");
		// --add allows a path that is not yet in the index; without it, git only updates existing
		// entries.
		if (add) command.add("--add");
		command.add("--cacheinfo");
		command.add(modeString);
		// --cacheinfo takes the mode, the object id and the path, in that order.
		command.add(blobId.name());
		// The path is made relative to the repository and uses forward slashes.
		command.add(toRelativePath(resolvePath(path)).replace(File.separatorChar, '/'));
		runCommand(command, outputMode);
	}

	public void refreshIndex(boolean ignoreSubmodules, boolean forceWrite)
		throws GitException
	{
		refreshIndex(ignoreSubmodules, forceWrite, OutputMode.DEFAULT);
	}

	public void refreshIndex(boolean ignoreSubmodules, boolean forceWrite, OutputMode outputMode)
		throws GitException
	{
		PathList command = new PathList("update-index");
		if (ignoreSubmodules) command.add("--ignore-submodules");
		if (forceWrite) command.add("--force-write-index");
		// --ignore-submodules skips submodule entries during the refresh, and --force-write-index
		// writes the index even when nothing changed.
		command.add("--refresh");
		createProcess(command).execute(outputMode);
	}

	public void setAssumeUnchanged(List paths, boolean assumeUnchanged, OutputMode outputMode)
		throws GitException
	{
		PathList command = new PathList("update-index");
		command.add(assumeUnchanged ? "--assume-unchanged" : "--no-assume-unchanged");
		// The paths are passed to runWithStdin rather than added as arguments, so a long list does
		// not lengthen the command line.
		runWithStdin(command, paths, outputMode);
	}

	public void setSkipWorktree(List paths, boolean skipWorktree, OutputMode outputMode)
		throws GitException
	{
		PathList command = new PathList("update-index");
		command.add(skipWorktree ? "--skip-worktree" : "--no-skip-worktree");
		runWithStdin(command, paths, outputMode);
	}
}
