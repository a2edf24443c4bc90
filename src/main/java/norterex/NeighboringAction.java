package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Squashes only rows with alike messages that follow each other directly.
 */
final class NeighboringAction extends AutoSquashAction {
    NeighboringAction(@NotNull RebaseInteractivePage page, @NotNull String label, @NotNull ParentControl table) {
        super(page, label, table);
    }

    @Override
    @NotNull
    protected List<List<CommitNode2>> findGroups(@NotNull List<CommitNode2> rows) {
        final List<List<CommitNode2>> result = new ArrayList<>();
        List<CommitNode2> run = new ArrayList<>();
        String runMessage = null;
        for (CommitNode2 row : rows) {
            final String message = AbstractCommitSquasher.cleanCommandMessage(row.getSubject());
            if (!message.equals(runMessage)) {
                if (run.size() > 1) {
                    result.add(run);
                }
                run = new ArrayList<>();
                runMessage = message;
            }
            run.add(row);
        }
        if (run.size() > 1) {
            result.add(run);
        }
        return result;
    }

    @Override
    protected boolean placeAtTop() {
        return true;
    }
}
