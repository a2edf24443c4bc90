package norterex;

import java.util.function.IntPredicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The net of commits the overlap of changes is computed on: each commit has an index in the net and neighbors.
 */
public interface NetIndex {

    /** The neighbors of a commit in the net. */
    @FunctionalInterface
    interface Neighbors {
        /** Passes the index of each neighbor to the visitor until it returns false. */
        void iterate(@NotNull IntPredicate visitor);
    }

    @FunctionalInterface
    interface NodeConsumer {
        void visit(int index, @NotNull Neighbors neighbors);
    }

    /** The position of the commit with the index in the net. */
    int netIndexOf(int index);

    @NotNull
    Neighbors neighbors(int index);

    /** Whether the commit with the index takes part in the overlap. */
    boolean isEligible(int index);

    /** The index of the commit, null if it is not in the net. */
    @Nullable
    Integer indexOf(@NotNull ObjectId id);

    void forEachNode(@NotNull NodeConsumer visitor);
}
