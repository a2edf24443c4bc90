/*
 * Plugs a move-and-squash into the squash flow of AbstractCommitSquasher. The constructor captures
 * which commit moves, the target it moves to, the side flag and the owning command.
 * createSquashCommit then turns the message edited in the squash dialog into a
 * ReorderCommitsCommand that performs the move.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Squashes a dragged commit into its target while moving it, with the message the user edits in the squash dialog.
 */
final class SquashOnMoveCommand extends AbstractCommitSquasher {
    @NotNull
    private final MoveAndSquashCommand command;
    @NotNull
    private final Model repository;
    @NotNull
    private final ObjectId movedCommit;
    @NotNull
    private final ObjectId targetCommit;
    private final boolean moveBefore;
    @NotNull
    private final UiContext uiContext;

    SquashOnMoveCommand(@NotNull MoveAndSquashCommand command, @NotNull TaskContext taskContext, @NotNull AppContext appContext,
                        @NotNull Model repository, @NotNull ObjectId movedCommit, @NotNull ObjectId targetCommit,
                        boolean moveBefore, @NotNull UiContext uiContext) {
        super(taskContext, appContext);
        this.command = command;
        this.repository = repository;
        this.movedCommit = movedCommit;
        this.targetCommit = targetCommit;
        this.moveBefore = moveBefore;
        this.uiContext = uiContext;
    }

    @Override
    protected Job createSquashCommit(@NotNull GraphCommitInfo first, @NotNull GraphCommitInfo last, @NotNull String message,
                                     @Nullable PersonIdent authorship, @NotNull TaskContext context) {
        // The returned job reorders movedCommit relative to targetCommit with the literal true and
        // the edited message. The MoveAndSquashCommand's own context travels along next to the
        // task context the squasher passes in.
        return new ReorderCommitsCommand(repository, movedCommit, targetCommit, moveBefore, true, message, context,
                                         command.context, uiContext);
    }
}
