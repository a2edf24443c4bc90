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
    protected List<List<RebaseRow>> findGroups(@NotNull List<RebaseRow> rows) {
        // Keyed by the cleaned subject; the linked map keeps groups in the order their first row
        // appears.
        final Map<String, List<RebaseRow>> groups = new LinkedHashMap<>();
        for (RebaseRow row : rows) {
            groups.computeIfAbsent(AbstractCommitSquasher.cleanCommandMessage(row.getSubject()), k -> new ArrayList<>()).add(row);
        }
        final List<List<RebaseRow>> result = new ArrayList<>();
        for (List<RebaseRow> group : groups.values()) {
            // A subject that occurs only once is not a group and is dropped.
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
        // Works on a copy, so the page is untouched when nothing can be squashed.
        final List<RebaseRow> rows = new ArrayList<>(page.commits);
        final List<RebaseRow> squashed = new ArrayList<>();
        for (List<RebaseRow> group : findGroups(rows)) {
            final RebaseRow merged = squash(group);
            // The merged row takes the slot of the top or bottom row; removing the group's rows
            // then shifts the rest up. The row already replaced is no longer in the list, so its
            // remove does nothing.
            final int index = rows.indexOf(placeAtTop() ? group.getFirst() : group.getLast());
            rows.set(index, merged);
            for (RebaseRow row : group) {
                rows.remove(row);
            }
            squashed.add(merged);
        }
        // No group found: the user is told, and the table and page stay as they were.
        if (squashed.isEmpty()) {
            Dialogs.showInformation("sgRebaseInteractiveNoAutomaticSquashableCommitsFound", page.getTitle(),
                    "No automatic squashable commits found.",
                    "Auto-Squash searches for commits with identical messages and amend-commits them.",
                    false, page.getContext());
            return;
        }
        // The page's list is refilled in place, then the table shows it with the merged rows
        // marked.
        Lists.replaceContents(page.commits, rows);
        table.setItems(page.commits, squashed);
        page.refreshSquashable(table);
    }

    /** Joins rows given top to bottom; the rows are shown newest first, so the oldest comes last. */
    @NotNull
    private static RebaseRow squash(@NotNull List<RebaseRow> rows) {
        // Example: rows C, B, A top to bottom give A, B, C, and the merged row takes A's message.
        final List<RebaseRow> oldestFirst = new ArrayList<>(rows);
        Collections.reverse(oldestFirst);
        return new RebaseRow(oldestFirst, oldestFirst.getFirst().getMessage());
    }
}
