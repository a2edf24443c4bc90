package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A lane of the branches graph, from its source commit to the commit it leads to.
 */
public interface BranchGraphLayer {
    @NotNull
    Object getSource();

    @NotNull
    Object getCommit();

    @Nullable
    BranchGraphLayer getParent();

    @NotNull
    RefSource getRow();

    /**
     * The column of the lane, or null while it is not laid out.
     */
    @Nullable
    Integer getPosition();

    @NotNull
    Bounds getBounds();

    interface Bounds {
        int getIndex();
    }
}
