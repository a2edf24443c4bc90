package norterex;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An item of a list whose header and details are shown in the details pane.
 */
public interface DetailNode {
    /** The cell content of the item for the detail, null for none. */
    @Nullable
    CellLayout getDetail(@NotNull DetailKey id);

    void writeHeader(@NotNull RenderContext context, @NotNull LogEntry entry, @NotNull DateFormats dateFormats);

    void writeDetailsTo(@NotNull RenderContext context, @NotNull TextBuilder text, @NotNull DateFormats dateFormats,
                        @NotNull BiConsumer entryProcessor);
}
