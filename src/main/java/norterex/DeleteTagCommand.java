/*
 * Deletes a single tag by running git tag -d with the given name through the shared repository
 * command runner.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class DeleteTagCommand extends RepoCommand
{
	public DeleteTagCommand(@NotNull GitCommandContext context)
	{
		super(context);
	}

	public void deleteTag(@NotNull String ref, @NotNull OutputMode outputMode)
		throws GitException
	{
		PathList cmd = PathList.of("tag", "-d", ref);
		runCommand(cmd, outputMode);
	}
}
