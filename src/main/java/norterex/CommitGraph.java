package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The parent relation of the commits drawn in the commit graph.
 */
public interface CommitGraph {
    /**
     * The commits the lanes of the commit lead down to: its parents, first parent first.
     */
    List getChildren(@NotNull Object commit);

    Long getTime(@NotNull Object commit);

    @NotNull
    RowState getState(@NotNull Object commit);

    /**
     * The parents of the commit, first parent first.
     */
    @NotNull
    default List getParents(@NotNull Object commit) {
        return getChildren(commit);
    }
}
