package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An entry of the log list that is drawn as a row of the commit graph.
 */
public interface GraphItem {
    @NotNull
    LaneNode getRow();

    @NotNull
    default LaneNode getNode() {
        return getRow();
    }
}
