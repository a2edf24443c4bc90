package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Answers the choice between "Revert &amp; Commit" and plain "Revert" by reverting with or without a commit.
 */
final class RevertAndCommit extends RevertWithoutCommit {
    RevertAndCommit(@NotNull RevertOperation operation, @NotNull Model model, @NotNull List<ObjectId> commits) {
        super(operation, model, commits);
    }

    @Override
    public void handleOption(int option) {
        if (option == ChoiceDialog.FIRST || option == ChoiceDialog.SECOND) {
            operation.startRevert(model, commits, option == ChoiceDialog.FIRST);
        }
    }
}
