/*
 * Wraps git stash for pushing, applying, dropping and renaming stash entries. The push methods
 * record the stash object ids before running git and compare them afterwards, so the returned
 * revision is the entry that command just created. Apply and drop turn an object id into its stash
 * reflog name before calling git. Renaming keeps a temporary tag on the stash commit while the
 * entry is dropped and then stored again under a new message.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StashCommand extends PathspecCommand
{
	private final PooledRepository repository;

	public StashCommand(@NotNull GitCommandContext context, @NotNull PooledRepository repository, @NotNull RefDatabase refDatabase)
	{
		super(context, refDatabase);
		this.repository = repository;
	}

	@Nullable
	@SuppressWarnings({"UseFileCommand", "ControlFlowStatementWithoutBraces"})
	public NamedRevision pushStash(
		boolean keepIndex,
		boolean includeUntracked,
		@Nullable String message,
		@NotNull OutputMode outputMode)
		throws GitException
	{
		// Taken before the push so findNewStash can tell the new entry apart from the existing
		// ones.
		final Set ids = collectStashIds();

		PathList cmd = new PathList("stash");
		cmd.add("push");
		if (keepIndex) cmd.add("--keep-index");
		if (includeUntracked) cmd.add("--include-untracked");
		if (message != null)
		{
			cmd.add("--message");
			cmd.add(escapeMessage(message));
		}
		runCommand(cmd, outputMode);

		// Null when git created no new entry, for example when there was nothing to stash.
		return findNewStash(ids);
	}

	@Nullable
	public NamedRevision pushStashPaths(
		@NotNull List pathspecs,
		boolean keepIndex,
		boolean includeUntracked,
		@Nullable String message,
		@NotNull OutputMode outputMode)
		throws GitException
	{
		final Set ids = collectStashIds();

		PathList cmd = new PathList("stash");
		cmd.add("push");
		if (keepIndex) cmd.add("--keep-index");
		if (includeUntracked) cmd.add("--include-untracked");
		if (message != null)
		{
			cmd.add("--message");
			cmd.add(escapeMessage(message));
		}
		// Same command as pushStash, but runPathspec appends the pathspecs, which limits the stash
		// to those paths.
		runPathspec(cmd, pathspecs, outputMode, Progress.NONE);

		return findNewStash(ids);
	}

	public void applyStash(
		ObjectId id,
		boolean reinstateIndex,
		boolean drop,
		@NotNull OutputMode outputMode)
		throws GitException
	{
		PathList cmd = new PathList("stash");
		if (drop)
			cmd.add("pop");
		else
			cmd.add("apply");
		if (reinstateIndex)
			cmd.add("--index");
		// Git needs the entry's reflog name, so the object id is looked up in the current stash
		// list; this throws if the id is no longer listed.
		cmd.add(findStashRef(id, repository));

		final MergeOutputHandler handler = new MergeOutputHandler(outputMode, null, false);
		// exit code 1 is a conflict only where git reported one; else git refused, e.g. over local changes
		final int exitCode = createProcess(cmd).run(handler, new int[]{1});
		// Any nonzero exit that is not a reported conflict fails. With a conflict the method
		// returns normally and leaves the conflicted state in place.
		if (exitCode != 0 && !handler.isConflicted())
			throw handler.createException("stash", exitCode);
	}

	public void dropStash(
		ObjectId id,
		@NotNull OutputMode outputMode)
		throws GitException
	{
		PathList cmd = new PathList("stash");
		cmd.add("drop");
		cmd.add(findStashRef(id, repository));
		runCommand(cmd, outputMode);
	}

	@SuppressWarnings({"UseFileCommand", "ConditionalExpression", "ControlFlowStatementWithoutBraces"})
	public void renameStash(@NotNull ObjectId id, @Nullable String newName, @NotNull OutputMode outputMode)
		throws GitException
	{
		// store the old stash during the rename
		// ambiguity: there may already be a tag with the random name, but this is very improbable
		PathList cmd = new PathList("tag");
		TagNameGenerator gen = TagNameGenerator.create();
		// A random UUID combined with the stash id makes the tag name unique for each call.
		gen.add(UUID.randomUUID().toString());
		gen.add(id);
		String tagName = gen.build();
		cmd.add(tagName);
		cmd.add(id.name());
		runCommand(cmd, outputMode);

		// Set only when store fails, so the finally block keeps the tag as the recovery point
		// named in the error.
		boolean keepBackup = false;
		try
		{
			// If the drop fails, the finally block still deletes the backup tag and the drop error
			// propagates, unless deleting the tag also fails.
			dropStash(id, outputMode);
			try
			{
				cmd = new PathList("stash");
				cmd.add("store");
				cmd.add("-m");
				// Without a new name, the commit's own message is reused as it is; only a
				// caller-supplied name goes through escapeMessage.
				cmd.add(newName != null ? escapeMessage(newName) : repository.getCommitInfo(id).getMessage());
				cmd.add(id.name());
				runCommand(cmd, outputMode);
			}
			catch (GitException e)
			{
				keepBackup = true;
				// note that the stash has really been deleted but store failed
				throw new GitException("Failed to rename your stash.",
					"You original has been saved as tag '" + tagName + "'. To recover, open the Log," +
					" locate the tag, and cherry-pick it to apply the changes to your working tree.");
			}
		}
		finally
		{
			// An exception thrown in this block replaces any exception already leaving the try
			// block.
			if (!keepBackup)
			try
			{
				cmd = new PathList("tag");
				cmd.add("-d");
				cmd.add(tagName);
				runCommand(cmd, outputMode);
			}
			catch (GitException e)
			{
				throw new GitException("Failed to delete stash backup.",
					"Please get rid of tag '" + tagName + "' manually.");
			}
		}
	}

	@NotNull
	private Set collectStashIds()
		throws MissingObjectException
	{
		Set ids = new HashSet();
		List<NamedRevision> stashes = BranchListing.listStashes(repository.getRepository());
		for (NamedRevision stash : stashes)
		{
			ids.add(stash.getObjectId());
		}
		return ids;
	}

	@Nullable
	private NamedRevision findNewStash(Set ids)
		throws GitException
	{
		List<NamedRevision> stashes = BranchListing.listStashes(repository.getRepository());
		for (NamedRevision stash : stashes)
		{
			// The first id not seen before must be the top entry, the one whose name contains
			// @{0}. Otherwise the method throws rather than guess which entry is new.
			if (!ids.contains(stash.getObjectId()))
			{
				String name = stash.getName();
				if (name.contains("@{0}"))
				{
					return stash;
				}
				else
				{
					throw new GitException("Could not reliably determine stash ID.");
				}
			}
		}
		return null;
	}

	private static String escapeMessage(@NotNull String message)
	{
		// On Windows each double quote gets a backslash, so say "hi" becomes say \"hi\". On other
		// systems the message passes through unchanged.
		return OsUtil.isWindows() ? message.replace("\"", "\\\"") : message;
	}

	private static String findStashRef(ObjectId id, PooledRepository repository)
		throws GitException
	{
		List<NamedRevision> stashes = BranchListing.listStashes(repository.getRepository());
		for (NamedRevision item : stashes)
		{
			// Returns the reflog name of the first entry whose object id matches.
			if (item.getObjectId().equals(id))
			{
				return item.getName();
			}
		}

		throw new GitException("Couldn't not find stash '" + id + "' in reflog.");
	}
}
