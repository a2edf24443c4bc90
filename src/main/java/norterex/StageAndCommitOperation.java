/*
 * Commits the staged changes of one or more repositories, optionally staging chosen paths first,
 * and then runs an optional follow-up step. The factories fix the node set and the paths.
 * CommitTaskBase then calls performCommit for each node, which stages that repository's paths,
 * commits through executeCommit, stores the sign-off choice with setSignOff and hands the
 * repository to the strategy. executeCommit is shared with StagedCommitOperation and holds the
 * amend-during-merge path.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StageAndCommitOperation extends CommitTaskBase {
    public static StageAndCommitOperation create(final RepoRef node, final CommitStrategy message, final Collection pathsToInclude, final boolean amend, final boolean allowEmpty, final boolean signOff, final boolean noVerify, final @Nullable FollowUpAction followUp) {
        return new StageAndCommitOperation(Collections.singleton(node), message, pathsToInclude, amend, allowEmpty, signOff, noVerify, followUp);
    }

    /**
     * This multi-repository variant stages no extra paths and fixes allowEmpty to false.
     */
    public static StageAndCommitOperation create(final Set nodes, final CommitStrategy message, final boolean amend, final boolean signOff, final boolean noVerify, final @Nullable FollowUpAction followUp) {
        return new StageAndCommitOperation(nodes, message, Collections.emptyList(), amend, false, signOff, noVerify, followUp);
    }

    /**
     * Writes only when the stored value differs from the requested one. A GitException is logged,
     * not thrown, so a failed write never fails the commit that called this.
     */
    public static void setSignOff(final @NotNull Repository2 repository, final boolean signOff) {
        try {
            final RepositoryGitSettings config = RepositoryGitSettings.of(repository);
            if (config.getValue(ConfigKey.SIGN_OFF) == signOff) {
                return;
            }
            config.setValue(ConfigKey.SIGN_OFF, signOff);
            config.save();
        }
        catch (final GitException e) {
            LoggerFactory.getLogger("commit").error("Failed to write signOff state", e);
        }
    }

    /**
     * Outside a merge this is a single commit call. During a merge, an amend that does not allow
     * empty commits is done as a plain commit followed by a rewrite, because the commit call gets
     * amend=false whenever originalCommit was recorded.
     */
    public static void executeCommit(final @NotNull String message, final boolean amend, final boolean allowEmpty, final boolean stageAll, final boolean signOff, final boolean noVerify, final @Nullable PersonIdent committer, final @NotNull GitRepository repository, final @NotNull OutputMode outputMode, final @NotNull Progress progress) throws GitException {
        PooledRepository handle = repository.openHandle();
        CommitInfo4 originalCommit = null;
        if (handle.getState() == StateType.MERGING) {
            if (amend && !allowEmpty) {
                originalCommit = handle.getCommit(handle.resolveHeadRef());
            }
        }
        repository.createDiffOperations().commit(message, amend && originalCommit == null, allowEmpty, stageAll, signOff, noVerify, committer, outputMode, progress);
        if (originalCommit != null) {
            // Amending during a merge: the merge was committed on top of the original commit,
            // now rebuild it on the original commit's parents plus the merged head and move HEAD there.
            handle.close();
            final CommitInfo4 finalCommit = handle.getCommit(handle.resolveHeadRef());
            final List parents = finalCommit.getParents();
            Assertions.isTrue(parents.size() == 2);
            Assertions.isTrue(((ObjectId)parents.getFirst()).equals(originalCommit.getId()));
            // Example: original commit O with parent P and merged head M. The commit above yields
            // C with parents [O, M], and the rebuilt commit gets [P, M], so O drops out of the
            // history as an amend would remove it.
            final List newParents = new ArrayList(originalCommit.getParents());
            newParents.add(parents.get(1));
            // Author, committer, encoding, extra headers and signature come from the merge commit;
            // the message comes from the original commit.
            final CommitInfo4 amendedCommit = CommitInfo4.create(finalCommit.getId(), finalCommit.getAuthor(), originalCommit.getMessage(), finalCommit.getCommitter(), finalCommit.getEncoding(), finalCommit.getExtra(), finalCommit.getGpgSig(), newParents, null);
            final ObjectId newFinalCommit = repository.createRevertOperations().createCommit(amendedCommit, false, outputMode);
            // A soft reset moves HEAD to the rebuilt commit and leaves the index and working tree
            // as they are.
            repository.createSparseOperations().reset(false, outputMode, new ObjectIdWrapper(newFinalCommit), ResetMode.SOFT, progress);
        }
    }

    private StageAndCommitOperation(final Set nodes, final CommitStrategy strategy, final Collection pathsToInclude, final boolean amend, final boolean allowEmpty, final boolean signOff, final boolean noVerify, final @Nullable FollowUpAction followUp) {
        super(nodes, false);
        this.strategy = strategy;
        this.pathsToInclude = pathsToInclude;
        this.amend = amend;
        this.allowEmpty = allowEmpty;
        this.signOff = signOff;
        this.noVerify = noVerify;
        this.followUp = followUp;
    }

    @Override
    protected @Nullable
    Result performCommit(final @NotNull NodeHandle node, final @NotNull GitRepository repository, final @NotNull CommandOutputSink commandSink, final @NotNull ModelNotifier modelNotifier, final @NotNull Progress progress, final @NotNull CancelToken cancelToken) throws GitException {
        StageAndCommitOperation.log.info("Commit " + node + " (amend=" + this.amend + ";sign-off=" + this.signOff + ";no-verify=" + this.noVerify + ";pathsToInclude=" + this.pathsToInclude + ")");
        // Phases split the progress. With a follow-up, the commit gets phase 0 of 2 and the
        // follow-up phase 1 of 2; without one, the commit gets the whole range.
        int currentPhase = 0;
        int phaseCount = 1;
        if (this.followUp != null) {
            ++phaseCount;
        }
        final List paths = new ArrayList();
        // Only handles whose repo is the same object as the node's are staged here; paths of other
        // repositories are left to their own performCommit call.
        for (final NodeHandle n : (Collection<NodeHandle>)this.pathsToInclude) {
            if (node.getRepo() == n.getRepo()) {
                paths.add(n.getPath());
            }
        }
        Result commitResult = null;
        try {
            final OutputMode outputMode = commandSink.getOutputMode();
            if (paths.size() > 0) {
                repository.createPackOperations().stage(paths, true, true, outputMode, Progress.NONE);
            }
            CommitUtils.createInitialCommit(commandSink, repository);
            final PooledRepository handle = repository.openHandle();
            final PersonIdent committer = CommitUtils.findSplitHeadTarget(handle.getRepository());
            executeCommit(this.strategy.getMessage(), this.amend, this.allowEmpty, true, this.signOff, this.noVerify, committer, repository, outputMode, ProgressRanges.subProgress(progress, currentPhase++, phaseCount));
            handle.close();
            // Reached only when executeCommit returned, since a failing commit throws first.
            setSignOff(handle.getRepository(), this.signOff);
            commitResult = this.strategy.commit(repository);
            if (this.followUp != null) {
                this.followUp.run(repository, commandSink, ProgressRanges.subProgress(progress, currentPhase++, phaseCount), cancelToken);
            }
        }
        finally {
            // The model is told about the write even when staging, committing or the follow-up
            // throws, so views refresh after partial work.
            modelNotifier.notifyChanged(node, AccessMode.WRITE, false);
        }
        return commitResult;
    }

    private final CommitStrategy strategy;
    private final boolean allowEmpty;
    private final Collection pathsToInclude;
    private final boolean amend;
    private final boolean signOff;
    private final boolean noVerify;
    private final FollowUpAction followUp;
}
