/*
 * Supplies the fixed English labels for the plain and the advanced Merge commands.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the Merge commands.
 */
public final class MergeTexts {
    private MergeTexts() {
    }

    @NotNull
    public static String getTitle() {
        return "Merge";
    }

    @NotNull
    public static String getAdvancedLabel() {
        return "Merge Advanced";
    }
}
