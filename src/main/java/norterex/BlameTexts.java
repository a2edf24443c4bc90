/*
 * Supplies the fixed labels for the Blame command, its options variant, the window's
 * commit-navigation commands and Back, each from its own static getter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The labels of the Blame command and of the commands of the Blame window.
 */
public final class BlameTexts {
    /**
     * The getters are static, so no instance is ever created.
     */
    private BlameTexts() {
    }

    @NotNull
    public static String getTitle() {
        return "Blame";
    }

    @NotNull
    public static String getWithOptionsLabel() {
        return "Blame with Options";
    }

    @NotNull
    public static String getFirstLabel() {
        return "First Commit";
    }

    @NotNull
    public static String getPreviousLabel() {
        return "Previous Commit";
    }

    @NotNull
    public static String getNextLabel() {
        return "Next Commit";
    }

    @NotNull
    public static String getLastLabel() {
        return "Last Commit";
    }

    @NotNull
    public static String getParentLabel() {
        return "Parent Commit";
    }

    @NotNull
    public static String getBackLabel() {
        return "Back";
    }
}
