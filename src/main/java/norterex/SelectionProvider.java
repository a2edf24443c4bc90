package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the graph view whose selection a menu works on.
 */
public interface SelectionProvider {
    @NotNull
    LogGraphView getGraphView();
}
