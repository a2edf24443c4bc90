/*
 * Splits a history rewrite into two calls: create records HEAD and the current branch, then
 * detaches HEAD at the target commit; the caller changes that commit, and finish replays the later
 * commits onto the new HEAD. Both calls run git through runCommand with the output mode taken from
 * the sink at creation. finish must be called on the object create returned, since it relies on
 * the commit, the original head and the branch stored there.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rewrites a commit below HEAD: checks the commit out detached, and once it was replaced, rebases the commits that
 * followed it onto the replacement and returns to the branch.
 */
public final class RebaseStep extends RepoCommand {
    @NotNull
    private final ObjectId commit;
    @NotNull
    private final ObjectId originalHead;
    @Nullable
    private final Branch branch;
    private final boolean keepEmpty;
    @NotNull
    private final OutputMode mode;

    private RebaseStep(@NotNull GitRepository repository, @NotNull ObjectId commit, @NotNull ObjectId originalHead, @Nullable Branch branch,
                       boolean keepEmpty, @NotNull OutputMode mode) {
        super(repository);
        this.commit = commit;
        this.originalHead = originalHead;
        this.branch = branch;
        this.keepEmpty = keepEmpty;
        this.mode = mode;
    }

    @NotNull
    public static RebaseStep create(@NotNull ObjectId commit, boolean keepEmpty, @NotNull GitRepository repository,
                                    @NotNull CommandOutputSink outputSink) throws OperationException {
        // An OperationException passes through unchanged; only a GitException gets wrapped with
        // the name of the commit that could not be checked out.
        try {
            final PooledRepository handle = repository.openHandle();
            final ObjectId head = handle.getHeadId();
            if (head == null) {
                throw new OperationException("The repository has no commit yet.");
            }
            final RebaseStep step = new RebaseStep(repository, commit, head, handle.getCurrentBranch(), keepEmpty, outputSink.getOutputMode());
            // When the commit already is HEAD the branch stays checked out, so the caller can
            // amend it in place and finish has nothing to replay.
            if (!commit.equals(head)) {
                step.runCommand(PathList.of("checkout", "--quiet", "--detach", commit.name()), step.mode);
            }
            return step;
        } catch (OperationException ex) {
            throw ex;
        } catch (GitException ex) {
            throw new OperationException("Could not check out " + commit.name() + ": " + ex.getMessage());
        }
    }

    @NotNull
    public ObjectId getOriginalHead() {
        return originalHead;
    }

    /** Puts the commits that followed the rewritten commit on top of the new HEAD and checks out the branch again. */
    public void finish(boolean autoStash) throws GitException {
        if (commit.equals(originalHead)) {
            return;
        }
        final PathList args = new PathList("rebase");
        if (keepEmpty) {
            args.add("--keep-empty");
        }
        if (autoStash) {
            args.add("--autostash");
        }
        args.add("--onto");
        args.add("HEAD");
        args.add(commit.name());
        // Naming the branch makes the rebase check that branch out again at its end; after a
        // detached start the old head id is used and HEAD stays detached. Example: main is A-B-C
        // and the commit is B; once B was amended to B', this rebases C onto B' and moves main
        // there.
        args.add(branch != null ? branch.getShortName() : originalHead.name());
        runCommand(args, mode);
    }
}
