package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The lines of a file in the revision that blamed lines come from.
 */
public class BlameBatch {
    @NotNull
    private final List<String> lines;

    public BlameBatch(@NotNull List<String> lines) {
        this.lines = List.copyOf(lines);
    }

    @NotNull
    public List<String> getLines() {
        return lines;
    }
}
