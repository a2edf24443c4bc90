package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the changed fragments of a line of the current text.
 */
interface LinePatchHandler {
    void handle(@NotNull List<FragmentRow> changed);
}
