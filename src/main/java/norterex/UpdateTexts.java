/*
 * Supplies the fixed English labels of the two update commands; the private constructor keeps this
 * holder from being instantiated.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The labels of the update commands.
 */
public final class UpdateTexts {
    private UpdateTexts() {
    }

    @NotNull
    public static String getCheckForUpdatesLabel() {
        return "Check for Updates";
    }

    @NotNull
    public static String getCheckForLatestBuildLabel() {
        return "Check for Latest Build";
    }
}
