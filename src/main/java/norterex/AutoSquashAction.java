package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Squashes the rows of the interactive rebase whose messages are alike; a subclass says which rows are joined and
 * where the joined row goes.
 */
abstract class AutoSquashAction extends Command {
    @NotNull
    private final RebaseInteractivePage page;
    @NotNull
    private final ParentControl table;

    protected AutoSquashAction(@NotNull RebaseInteractivePage page, @NotNull String label, @NotNull ParentControl table) {
        super(Translations.translate(label));
        this.page = page;
        this.table = table;
    }

    /** The groups of rows with alike messages, each top to bottom. */
    @NotNull
    protected List<List<CommitNode2>> findGroups(@NotNull List<CommitNode2> rows) {
        final Map<String, List<CommitNode2>> groups = new LinkedHashMap<>();
        for (CommitNode2 row : rows) {
            groups.computeIfAbsent(AbstractCommitSquasher.cleanCommandMessage(row.getSubject()), k -> new ArrayList<>()).add(row);
        }
        final List<List<CommitNode2>> result = new ArrayList<>();
        for (List<CommitNode2> group : groups.values()) {
            if (group.size() > 1) {
                result.add(group);
            }
        }
        return result;
    }

    /** Whether the joined row takes the place of the top row of its group; else it takes that of the bottom one. */
    protected abstract boolean placeAtTop();

    @Override
    protected void performAction() {
        final List<CommitNode2> rows = new ArrayList<>(page.commits);
        final List<CommitNode2> squashed = new ArrayList<>();
        for (List<CommitNode2> group : findGroups(rows)) {
            final CommitNode2 merged = squash(group);
            final int index = rows.indexOf(placeAtTop() ? group.getFirst() : group.getLast());
            rows.set(index, merged);
            for (CommitNode2 row : group) {
                rows.remove(row);
            }
            squashed.add(merged);
        }
        if (squashed.isEmpty()) {
            Dialogs.showInformation("sgRebaseInteractiveNoAutomaticSquashableCommitsFound", page.getTitle(),
                    "No automatic squashable commits found.",
                    "Auto-Squash searches for commits with identical messages and amend-commits them.",
                    false, page.getContext());
            return;
        }
        Lists.replaceContents(page.commits, rows);
        table.setItems(page.commits, squashed);
        page.refreshSquashable(table);
    }

    /** Joins rows given top to bottom; the rows are shown newest first, so the oldest comes last. */
    @NotNull
    private static CommitNode2 squash(@NotNull List<CommitNode2> rows) {
        final List<CommitNode2> oldestFirst = new ArrayList<>(rows);
        Collections.reverse(oldestFirst);
        return new CommitNode2(oldestFirst, oldestFirst.getFirst().getMessage());
    }
}
