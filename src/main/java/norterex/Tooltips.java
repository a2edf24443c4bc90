package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes the sections of tooltips.
 */
final class Tooltips {
    private Tooltips() {
    }

    /**
     * Writes a section into the tooltip text: the title, if any, in bold and then what the writer appends. The key
     * names the section in the debug log.
     */
    static void show(@NotNull ArgumentItem kind, @Nullable String title, @NotNull String key, @NotNull LogEntry entry,
                     @NotNull Consumer<TextBuilder> writer) {
        if (kind != ArgumentItem.tooltip) {
            return;
        }
        if (title != null) {
            entry.appendBold(title);
            entry.appendLines(1);
        }
        writer.accept(entry);
    }
}
