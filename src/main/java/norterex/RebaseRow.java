/*
 * Holds the commit ids and the editable message of one interactive-rebase row. A plain row wraps
 * one commit, and a group row joins the ids of the rows it merges.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A row of the interactive rebase: one commit, or a group of commits that are squashed into one with a new message.
 */
public final class RebaseRow {
    @NotNull
    private final List<ObjectId> commits;
    @NotNull
    private String message;

    public RebaseRow(@NotNull CommitInfo commit) {
        this.commits = List.of(commit.getId());
        this.message = commit.getMessage();
    }

    /**
     * Each node must be a RebaseRow. Ids are appended in list order, e.g. rows [C] and [A, B] give
     * [C, A, B].
     */
    public RebaseRow(@NotNull List<?> nodes, @NotNull String message) {
        final List<ObjectId> ids = new ArrayList<>();
        for (Object node : nodes) {
            ids.addAll(((RebaseRow) node).commits);
        }
        this.commits = ids;
        this.message = message;
    }

    @NotNull
    public List<ObjectId> getCommits() {
        return commits;
    }

    @NotNull
    public String getHash() {
        // The first id names the row; a group built from no rows has no ids, and this call then
        // throws.
        return commits.getFirst().name();
    }

    @NotNull
    public String getMessage() {
        return message;
    }

    public void setMessage(@NotNull String message) {
        this.message = message;
    }

    @NotNull
    public String getSubject() {
        // Text up to the first newline, e.g. 'Fix build\n\nDetails' gives 'Fix build'; a one-line
        // message is returned whole.
        final int end = message.indexOf('\n');
        return end < 0 ? message : message.substring(0, end);
    }
}
