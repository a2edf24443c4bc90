/*
 * Commits the staged changes of one repository, optionally repacking first. The commit goes
 * through StageAndCommitOperation.executeCommit, and the sign-off value is stored with its
 * setSignOff. The result pairs the strategy's prepared value with a callback that passes the HEAD
 * id read after the commit to the caller's consumer.
 */
package norterex;

import java.util.Collections;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class StagedCommitOperation extends CommitTaskBase {

	private final CommitStrategy strategy;
	private final int compress;
	private final boolean proceedAfterFailedVerify;
	private final boolean fixDetachedHead;
	private final boolean fixDeletionOfManagedFiles;
	private final boolean keepMissingChanges;
	private final Consumer<ObjectId> commit;

	public StagedCommitOperation(@NotNull RepoRef repo, @NotNull CommitStrategy strategy, int compress, boolean proceedAfterFailedVerify, boolean fixDetachedHead, boolean fixDeletionOfManagedFiles, boolean keepMissingChanges, @NotNull Consumer<ObjectId> commit) {
		super(Collections.singleton(repo), false);

		this.strategy = strategy;
		this.compress = compress;
		this.proceedAfterFailedVerify = proceedAfterFailedVerify;
		this.fixDetachedHead = fixDetachedHead;
		this.fixDeletionOfManagedFiles = fixDeletionOfManagedFiles;
		this.keepMissingChanges = keepMissingChanges;
		this.commit = commit;
	}

	@Nullable
	@Override
	protected Result execute(@NotNull NodeHandle node, @NotNull GitRepository repo, @NotNull CommandOutputSink output, @NotNull ModelNotifier modelNotifier, @NotNull Progress progress, @NotNull CancelToken cancel) throws GitException {
		log.info("Commit " + node + " (amend=" + proceedAfterFailedVerify + ";enforceSimple=" + fixDetachedHead + ";signOff=" + fixDeletionOfManagedFiles + ";noVerify=" + keepMissingChanges + ")");

		OutputMode mode = output.getOutputMode();

		// A value of 0 skips repacking, 2 requests the repack with true, and any other value
		// requests it with false. This runs before the try, so a failing repack throws without the
		// model notification.
		if(compress != 0) {
			repo.createPackOperations().repack(compress == 2, mode);
		}

		try {
			CommitUtils.createInitialCommit(output, repo);

			PooledRepository repoHandle = repo.openHandle();
			PersonIdent person = CommitUtils.createCommitter(repoHandle.getConfig());
			// The fields map into executeCommit by position: proceedAfterFailedVerify is amend,
			// fixDetachedHead is allowEmpty, fixDeletionOfManagedFiles is signOff and
			// keepMissingChanges is noVerify. The commit reports into the second half of the
			// progress.
			StageAndCommitOperation.executeCommit(strategy.getMessage(), proceedAfterFailedVerify, fixDetachedHead, true, fixDeletionOfManagedFiles, keepMissingChanges, person, repo, mode, ProgressRanges.subProgress(progress, 1L, 2L));
			repoHandle.close();

			StageAndCommitOperation.setSignOff(repoHandle.getRepository(), fixDeletionOfManagedFiles);

			// Read after the commit, so the consumer receives the id HEAD points at once the new
			// commit exists.
			ObjectId commitId = repoHandle.getHeadId();

			return Result.of(strategy.prepare(repo), v -> commit.accept(commitId));
		} finally {
			modelNotifier.notifyChanged(node, AccessMode.WRITE, false);
		}
	}
}
