package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the changed fragments of a line of the previous text.
 */
interface BlockHandler {
    void handle(@NotNull List<FragmentRow> changed);
}
