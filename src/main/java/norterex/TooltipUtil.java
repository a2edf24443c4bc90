package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Helps to write the lines of tooltips.
 */
public final class TooltipUtil {
    private TooltipUtil() {
    }

    /** Starts a line of the form "Label: value" with the label. */
    public static void appendLabel(@NotNull String label, @NotNull TextBuilder builder) {
        builder.appendLabel(label + ": ");
    }
}
