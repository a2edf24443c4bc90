package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Once confirmed, reverts the commits into the working tree without committing the result.
 */
final class RevertWithoutCommit extends BackgroundTask {
    @NotNull
    private final RevertOperation operation;
    @NotNull
    private final Model model;
    @NotNull
    private final List<ObjectId> commits;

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
