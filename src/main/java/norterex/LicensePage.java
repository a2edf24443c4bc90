package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The text of the license page: one entry per line.
 */
public final class LicensePage {
    private final List<String> lines;

    public LicensePage(@NotNull List<String> lines) {
        this.lines = List.copyOf(lines);
    }
}
