package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The parent relation of the commits drawn in the commit graph.
 */
public interface CommitGraph {
    /**
     * The parents of the commit, first parent first.
     */
    @NotNull
    List getParents(@NotNull Object commit);
}
