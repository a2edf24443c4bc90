package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Replaces a commit of the current branch by new commits: a step checks the commit out, the subclass writes the new
 * commits, and the step puts the later commits back on top.
 */
public abstract class CommitRewriteOperation extends AbstractOperation {
    @NotNull
    private final ObjectId commit;
    @Nullable
    private final ObjectId expectedHead;
    @Nullable
    private final String title;
    private final boolean autoStash;
    private final boolean updateSubmodules;
    @Nullable
    private ObjectId originalHead;

    /**
     * @param expectedHead the HEAD the operation was planned for, null to accept any
     * @param autoStash    whether local changes are stashed while the later commits are rebased
     */
    protected CommitRewriteOperation(@NotNull Model model, @NotNull ObjectId commit, @Nullable ObjectId expectedHead, @Nullable String title,
                                     boolean autoStash, boolean updateSubmodules) {
        super(model);
        this.commit = commit;
        this.expectedHead = expectedHead;
        this.title = title;
        this.autoStash = autoStash;
        this.updateSubmodules = updateSubmodules;
    }

    @NotNull
    protected abstract RebaseStep createStep(@NotNull CommandOutputSink outputSink, @NotNull GitRepository repository) throws OperationException;

    /** Writes the new commits on top of the checked out commit. */
    protected abstract void applyCommits(@NotNull GitRepository repository, @NotNull CommandOutputSink outputSink) throws GitException;

    /** What undoes the operation: moving back to the HEAD from before, null if it did not run. */
    @Nullable
    public Undoable createSubStep(@NotNull UndoContext undoContext) {
        return originalHead != null ? new RefUpdateUndoable(originalHead, undoContext) : null;
    }

    @Override
    @Nullable
    protected Result execute(@NotNull NodeHandle nodeHandle, @NotNull GitRepository gitRepository, @NotNull CommandOutputSink commandOutputSink,
                             @NotNull ModelNotifier modelNotifier, @NotNull Monitor monitor, @NotNull CancelToken cancelToken) throws GitException {
        final ObjectId head = gitRepository.openHandle().getHeadId();
        if (expectedHead != null && !expectedHead.equals(head)) {
            throw new OperationException("The repository has changed since " + (title != null ? title : "the operation") + " was started.");
        }
        try {
            final RebaseStep step = createStep(commandOutputSink, gitRepository);
            originalHead = step.getOriginalHead();
            applyCommits(gitRepository, commandOutputSink);
            step.finish(autoStash);
            if (updateSubmodules) {
                new UpdateCommand(gitRepository).update(commandOutputSink.getOutputMode(), true);
            }
        } finally {
            modelNotifier.notifyChanged(nodeHandle, AccessMode.REFRESH, false);
        }
        return null;
    }
}
