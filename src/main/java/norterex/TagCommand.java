package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TagCommand extends RepoCommand
{
	private final RefDatabase refDatabase;

	public TagCommand(@NotNull GitCommandContext context, RefDatabase refDatabase)
	{
		super(context);
		this.refDatabase = refDatabase;
	}

	/**
	 * @param sign if {@code null} the Git default is used, if {@code true} the tag is signed, if
	 *             {@code false} the tag is not signed
	 * @param message if not {@code null}, a tag object has to be created
	 */
	public void createTag(
		@NotNull String name,
		@Nullable NamedRef startPoint,
		boolean overwrite,
		@Nullable Boolean sign,
		@Nullable String message,
		@NotNull OutputMode outputMode)
		throws GitException
	{
		// The message goes through a temporary file, which the finally block deletes even when git
		// fails.
		Path messageFile = message != null ? CommitCommand.writeMessageFile(message, refDatabase) : null;

		PathList cmd = new PathList("tag");
		if (overwrite) cmd.add("-f");
		// With a message, only true adds --sign and false adds nothing. Without a message, only
		// false adds --no-sign.
		if (messageFile != null)
		{
			cmd.add("-F");
			cmd.add(PathUtil.pathToString(messageFile));

			if (Boolean.TRUE.equals(sign)) cmd.add("--sign");
		}
		else if (Boolean.FALSE.equals(sign)) cmd.add("--no-sign");

		cmd.add(name);
		// Without a start point, git tags HEAD.
		if (startPoint != null)
			cmd.add(startPoint.name());

		try
		{
			runCommand(cmd, outputMode);
		}
		finally
		{
			if (messageFile != null) CommitCommand.deleteMessageFile(messageFile);
		}
	}
}
