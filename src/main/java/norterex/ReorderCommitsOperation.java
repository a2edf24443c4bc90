/*
 * Replaces the history after baseCommit with two new commits. After a soft reset, the entries in
 * `commits` are unstaged, so the first commit takes the remaining changes with messageOverride and
 * authorOverride. The entries are then staged again and committed with secondMessage and
 * secondAuthor. The HEAD id after one of these commits is kept in pendingCommit; squashFirst picks
 * which one. Once pendingCommit is set, createSubStep returns an undo step for that commit instead
 * of the inherited one.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReorderCommitsOperation extends CommitRewriteOperation {
	@NotNull
	private final List commits;
	@Nullable
	private final PersonIdent authorOverride;
	@NotNull
	private final String messageOverride;
	@Nullable
	private final PersonIdent secondAuthor;
	@NotNull
	private final String secondMessage;

	private final boolean squashFirst;
	@NotNull
	private final ObjectId baseCommit;
	@Nullable
	private ObjectId pendingCommit;

	public ReorderCommitsOperation(@NotNull Model model, @NotNull ObjectId baseCommit, @NotNull List commits, @Nullable PersonIdent authorOverride, @NotNull String messageOverride, @Nullable PersonIdent secondAuthor, @NotNull String secondMessage, boolean squashFirst) {
		// The superclass gets only the base commit. The message and author overrides live solely
		// in this class's fields.
		super(model, baseCommit, null, null, false, false);

		this.baseCommit = baseCommit;
		this.commits = commits;
		this.authorOverride = authorOverride;
		this.messageOverride = messageOverride;
		this.secondAuthor = secondAuthor;
		this.secondMessage = secondMessage;
		this.squashFirst = squashFirst;
	}

	@NotNull
	@Override
	protected RebaseStep createStep(@NotNull CommandOutputSink outputSink, @NotNull GitRepository repository) throws OperationException {
		return RebaseStep.create(baseCommit, false, repository, outputSink);
	}

	@Nullable
	@Override
	public Undoable createSubStep(@NotNull UndoContext undoContext) {
		if (pendingCommit != null) {
			return new RefUpdateUndoable(pendingCommit, undoContext);
		} else {
			return super.createSubStep(undoContext);
		}
	}

	@Override
	protected void applyCommits(@NotNull GitRepository repository, @NotNull CommandOutputSink outputSink) throws GitException {
		OutputMode outputMode = outputSink.getOutputMode();
		Progress progress = Progress.NONE;

		GitResetCommand resetCommand = repository.createSparseOperations();
		resetCommand.softReset(outputMode);
		// Taking the listed entries out of the index keeps them out of the first commit. They are
		// staged again below for the second commit.
		resetCommand.unstage(commits, outputMode, progress);

		CommitCommand commitCommand = repository.createDiffOperations();
		commitCommand.commit(messageOverride, false, false, true, false, false, authorOverride, outputMode, progress);

		// HEAD must be read here, before the second commit moves it, to capture the first commit's
		// id.
		if (squashFirst) {
			pendingCommit = repository.openHandle().getHeadId();
		}

		AddCommand cherryPickCommand = repository.createPackOperations();
		cherryPickCommand.stage(commits, true, true, outputMode, progress);

		commitCommand.commit(secondMessage, false, false, true, false, false, secondAuthor, outputMode, progress);

		if (!squashFirst) {
			// Without squashFirst, the id of the second, final commit is kept instead.
			pendingCommit = repository.openHandle().getHeadId();
		}

		UpdateCommand updateCommand = new UpdateCommand(repository);
		updateCommand.update(outputMode, false);
	}
}
