/*
 * Names the columns of the commit graph table by string ids and keeps an ordered, unmodifiable
 * list of them. DEFAULT holds graph, message, author, date and hash. textOf turns a column id and
 * a commit into cell text, which the row filter searches.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The columns of the commit graph table, left to right.
 */
public final class GraphColumns {
    public static final String GRAPH = "graph";
    public static final String MESSAGE = "message";
    public static final String AUTHOR = "author";
    public static final String DATE = "date";
    public static final String HASH = "hash";
    public static final GraphColumns DEFAULT = new GraphColumns(List.of(GRAPH, MESSAGE, AUTHOR, DATE, HASH));

    @NotNull private final List<String> ids;

    public GraphColumns(@NotNull List<String> ids) {
        // The copy keeps later changes to the caller's list from reaching this object, and
        // List.copyOf rejects null ids.
        this.ids = List.copyOf(ids);
    }

    @NotNull
    public List<String> getIds() {
        return ids;
    }

    /** The text of the column for the commit, null for the graph column and unloaded commits. */
    @org.jetbrains.annotations.Nullable
    public static String textOf(@NotNull String column, @NotNull CommitChange commit) {
        final CommitInfo4 info = commit.getCommitInfo();
        // The hash is handled before the commit info, so it is shown even while the info is not
        // loaded.
        if (column.equals(HASH)) {
            return commit.getId() != null ? commit.getId().toString() : null;
        }
        if (info == null) {
            return null;
        }
        return switch (column) {
            case MESSAGE -> info.getMessage();
            case AUTHOR -> info.getAuthorName();
            case DATE -> info.getDate() != null ? info.getDate().toString() : null;
            // Unknown ids and the graph column end here and give null.
            default -> null;
        };
    }
}
