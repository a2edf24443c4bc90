/*
 * Builds git subtree add, merge and split commands and runs them through the shared command
 * runner. Each command is scoped by a --prefix taken from the path text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SubtreeCommand extends RepoCommand
{
	public SubtreeCommand(@NotNull GitCommandContext context)
	{
		super(context);
	}

	public void addSubtree(
		@NotNull ContextRef path,
		@NotNull ObjectId treeId,
		boolean squash,
		@NotNull OutputMode outputMode)
		throws GitException
	{
		PathList command = new PathList("subtree");
		command.add("add");
		command.add("--prefix=" + path.asString());
		// --squash folds the imported history into a single commit.
		if (squash) command.add("--squash");
		command.add(treeId.name());
		runCommand(command, outputMode);
	}

	public void mergeSubtree(
		@NotNull ContextRef path,
		@NotNull NamedRef commitRef,
		@NotNull OutputMode outputMode)
		throws GitException
	{
		PathList command = new PathList("subtree");
		command.add("merge");
		command.add("--prefix=" + path.asString());
		command.add(commitRef.name());
		runCommand(command, outputMode);
	}

	public void splitSubtree(
		@NotNull ContextRef path,
		@NotNull Branch branchRef,
		@Nullable String annotation,
		boolean rejoin,
		@NotNull OutputMode outputMode)
		throws GitException
	{
		Assert.assertTrue(branchRef.isValid());
		// An annotation, if given, must be non-empty, so --annotate= never receives an empty
		// value.
		Assert.assertTrue(annotation == null || annotation.length() >= 1);

		PathList command = new PathList("subtree");
		command.add("split");
		command.add("--prefix=" + path.asString());
		if (annotation != null) command.add("--annotate=" + annotation);
		if (rejoin) command.add("--rejoin");
		command.add("-b");
		// -b takes the short branch name, and git writes the split history to that branch.
		command.add(branchRef.shortName());
		runCommand(command, outputMode);
	}
}
