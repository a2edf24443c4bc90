package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Walks the ancestors of one commit for the tag grouping, handing each to a {@link Visitor}.
 */
@FunctionalInterface
public interface GroupConsumer {
    /** Walks the ancestors; returns whether the walk of the commits may go on. */
    boolean walk(@NotNull Visitor visitor) throws GitException;

    @FunctionalInterface
    interface Visitor {
        /**
         * @param commitId an ancestor
         * @param distance how far it is from the commit the walk started at
         * @param index    the position of the ancestor among its siblings
         * @return false to stop the walk
         */
        boolean consume(@NotNull ObjectId commitId, int distance, int index);
    }
}
