/*
 * Changes refs directly with git update-ref and git symbolic-ref: it sets a ref to an object,
 * points one ref at another, or deletes a ref. The full ref name is passed each time.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UpdateRefCommand extends RepoCommand
{
	public UpdateRefCommand(@NotNull GitCommandContext context)
	{
		super(context);
	}

	public void updateRef(@NotNull Branch ref, @NotNull ObjectId newValue, @Nullable String reasonText, @NotNull OutputMode outputMode)
		throws GitException
	{
		PathList cmd = new PathList("update-ref");
		// A reason, when given, becomes the reflog message through -m.
		if (reasonText != null)
		{
			cmd.add("-m");
			cmd.add(reasonText);
		}
		cmd.add(ref.refName());
		cmd.add(newValue.name());
		runCommand(cmd, outputMode);
	}

	public void symbolicRef(@NotNull Branch ref, @NotNull Branch targetRef, @Nullable String reason, @NotNull OutputMode outputMode)
		throws GitException
	{
		PathList cmd = new PathList("symbolic-ref");
		if (reason != null)
		{
			cmd.add("-m");
			cmd.add(reason);
		}
		cmd.add(ref.refName());
		// Afterwards ref resolves through targetRef instead of holding its own object id.
		cmd.add(targetRef.refName());
		runCommand(cmd, outputMode);
	}

	public void deleteRef(@NotNull Branch ref, @NotNull OutputMode outputMode)
		throws GitException
	{
		PathList cmd = new PathList("update-ref");
		cmd.add("-d");
		cmd.add(ref.refName());
		runCommand(cmd, outputMode);
	}
}
