package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Once confirmed, reverts the commits into the working tree without committing the result.
 */
class RevertWithoutCommit extends BackgroundTask {
    @NotNull
    final RevertOperation operation;
    @NotNull
    final Model model;
    @NotNull
    final List<ObjectId> commits;

    RevertWithoutCommit(@NotNull RevertOperation operation, @NotNull Model model, @NotNull List<ObjectId> commits) {
        this.operation = operation;
        this.model = model;
        this.commits = commits;
    }

    @Override
    protected void perform() {
        operation.startRevert(model, commits, false);
    }
}
