/*
 * Moves a branch or tag to a given commit. If the ref is the branch of an open worktree, that
 * worktree is hard-reset to the commit after checking that it is clean and idle. The HEAD ref of
 * this repository is refused, a tag is recreated at the commit, and other refs are updated in
 * place. Each path that completes notifies the model node with UPDATE, and the undo entry is built
 * from the new commit.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An operation to update a reference (other than HEAD)
 * to an arbitrary commit.
 */
public final class UpdateRefOperation extends AbstractOperation implements UndoableSource {

    private final Branch ref;
    private final ObjectId newCommit;

    public UpdateRefOperation(@NotNull Branch ref, @NotNull ObjectId newCommit, @NotNull RepoRef repoRef) {
        super(repoRef);
        this.ref = ref;
        this.newCommit = newCommit;
    }

    @Override
    @Nullable
    protected Result execute(
        @NotNull final NodeHandle nodeHandle, @NotNull GitRepository gitRepository,
        @NotNull CommandOutputSink commandOutputSink, @NotNull ModelNotifier modelNotifier,
        @NotNull Monitor monitor, @NotNull CancelToken cancelToken)
        throws GitException {
        LOG.info("Update ref " + ref + " to " + newCommit + ".");
        final PooledRepository repository = gitRepository.openHandle();
        // First try updating worktree refs (like ref for an open worktree).
        final Badge worktree = Worktree.locateBranch(ref, Worktree.fromSource(repository));
        // A worktree match is handled before the HEAD check, so a branch checked out in a worktree
        // is moved there by reset.
        if (worktree != null) {
            updateWorktreeRef(worktree, nodeHandle, gitRepository, modelNotifier, commandOutputSink.getOutputMode(),
                              monitor);
        } else if (ref.equals(repository.getHeadRef())) {
            // Moving the branch checked out in this repository is refused rather than updated.
            throw new GitException("Can't update HEAD ref.", "Use Check Out or Reset to alter the HEAD.");
        } else {
            if (ref.isTag()) {
                // When a NoteKey is found for the tag, its old value is passed to createTag;
                // otherwise null is passed.
                final NoteKey noteKey = NoteRefs.find(ref, repository.getRepository());
                gitRepository.createSubtreeOperations()
                             .createTag(ref.getShortName(), new ObjectIdWrapper(newCommit), true, null,
                                        noteKey != null ? noteKey.getOldValue() : null,
                                        commandOutputSink.getOutputMode());
            } else {
                // Non-tag refs are updated directly, with a message naming the product.
                gitRepository.createShowOperations().updateRef(ref, newCommit,
                                                               "Ref changed by " + ProductInfo.getName(),
                                                               commandOutputSink.getOutputMode());
            }
            modelNotifier.notifyChanged(nodeHandle, AccessMode.UPDATE, false);
        }
        return null;
    }

    @Override
    public Undoable createUndoable(@NotNull UndoContext undoContext) {
        return new RefUpdateUndoable(newCommit, undoContext);
    }

    private void updateWorktreeRef(
        @NotNull Badge worktree, @NotNull final NodeHandle nodeHandle,
        @NotNull GitRepository gitRepository, @NotNull ModelNotifier modelNotifier,
        OutputMode outputMode, Monitor monitor)
        throws GitException {
        final Path worktreePath = worktree.getPath();
        // The worktree gets its own client environment, which try-with-resources closes before the
        // node is notified.
        try (@NotNull GitRepository repository = gitRepository.getClientEnvironmentFactory()
                                                              .createClientEnvironment(
                                                                  new ClientOptions(worktreePath))) {
            // A hard reset discards local changes in the worktree, so the reset only runs when the
            // worktree reports clean.
            if (!repository.createPushOperations().isCleanFor(true, IgnoreMode.ALL)) {
                throw new GitException("Can't update worktree ref.", "The worktree at '" + worktreePath +
                                                                     "' contains local modifications.");
            }
            // A pending operation in the worktree also blocks the reset.
            if (repository.openHandle().getPendingOperation() != null) {
                throw new GitException("Can't update worktree ref.", "For the worktree at '" +
                                                                     worktreePath +
                                                                     "' there is a pending Git operation.");
            }
            repository.createSparseOperations().reset(false, outputMode, new ObjectIdWrapper(newCommit), ResetMode.HARD,
                                                      monitor);
        }
        modelNotifier.notifyChanged(nodeHandle, AccessMode.UPDATE, false);
    }
}
