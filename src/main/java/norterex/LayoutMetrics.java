package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Spacing of dialog layouts, measured in lines of the dialog font.
 */
final class LayoutMetrics {
    private static final LayoutMetrics INSTANCE = new LayoutMetrics(1);

    private final int gapInLines;

    private LayoutMetrics(int gapInLines) {
        this.gapInLines = gapInLines;
    }

    @NotNull
    static LayoutMetrics getInstance() {
        return INSTANCE;
    }

    /** The vertical gap between groups of controls. */
    int getGapInLines() {
        return gapInLines;
    }
}
