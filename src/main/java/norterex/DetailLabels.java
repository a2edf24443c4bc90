package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The labels before the values of the details pane.
 */
final class DetailLabels {
    private DetailLabels() {
    }

    static void appendLabel(@NotNull String label, @NotNull TextBuilder builder) {
        builder.appendBold(label + ": ");
    }
}
