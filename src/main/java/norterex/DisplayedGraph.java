package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A log shown by a graph view.
 */
public interface DisplayedGraph {
    /** The checked out branch of the shown log. */
    @NotNull
    LogHead getHead();
}
