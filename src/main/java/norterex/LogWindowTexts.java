/*
 * Returns fixed English labels for the log window as plain literals, without going through
 * Translations, and its private constructor blocks instances.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The labels of the Log window and its views.
 */
public final class LogWindowTexts {
    private LogWindowTexts() {
    }

    @NotNull
    public static String getOpenInLogLabel() {
        return "Open in Log";
    }

    @NotNull
    public static String getGraphLabel() {
        return "Graph";
    }

    @NotNull
    public static String getCommitsLabel() {
        return "Commits";
    }

    @NotNull
    public static String getDetailsLabel() {
        return "Details";
    }
}
