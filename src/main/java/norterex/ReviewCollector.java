package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the review items that providers register for the log, each with the ref spec of the view it belongs to.
 */
public interface ReviewCollector {
    void add(@NotNull RefSpec spec, @NotNull Object item);
}
