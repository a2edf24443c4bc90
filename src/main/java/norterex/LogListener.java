package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Takes the log graph while a refresh builds it.
 */
public interface LogListener {
    /** The graph built so far; {@code complete} once all of it is built. */
    void graphChanged(@NotNull OverlapInput graph, boolean complete);
}
