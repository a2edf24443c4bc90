/*
 * Splits the rebase rows into runs of consecutive rows whose cleaned subjects are equal, and
 * returns each run of two or more rows as one group for AutoSquashAction to squash.
 */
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
    protected List<List<RebaseRow>> findGroups(@NotNull List<RebaseRow> rows) {
        final List<List<RebaseRow>> result = new ArrayList<>();
        List<RebaseRow> run = new ArrayList<>();
        String runMessage = null;
        for (RebaseRow row : rows) {
            final String message = AbstractCommitSquasher.cleanCommandMessage(row.getSubject());
            // runMessage starts as null, so the first row always opens a run; subjects A, A, B, A
            // give only the group [A, A], because B splits the later A off.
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
