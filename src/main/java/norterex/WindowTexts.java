package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The labels of the main window and its views.
 */
public final class WindowTexts {
    private WindowTexts() {
    }

    @NotNull
    public static String getExitLabel() {
        return "Exit";
    }

    @NotNull
    public static String getOutputLabel() {
        return "Output";
    }

    @NotNull
    public static String getWorkingTreeLabel() {
        return "Working Tree";
    }
}
