/*
 * Supplies fixed English labels for the rebase commands, covering title, abort, continue and the
 * interactive and onto variants, through static getters.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The labels of the rebase commands.
 */
public final class RebaseTexts {
    /**
     * Private, so the class is used only through its static getters.
     */
    private RebaseTexts() {
    }

    @NotNull
    public static String getTitle() {
        return "Rebase";
    }

    @NotNull
    public static String getAbortLabel() {
        return "Abort";
    }

    @NotNull
    public static String getContinueLabel() {
        return "Continue";
    }

    @NotNull
    public static String getInteractiveLabel() {
        return "Rebase Interactive";
    }

    @NotNull
    public static String getOntoLabel() {
        return "Rebase Onto";
    }

    @NotNull
    public static String getHeadToLabel() {
        return "Rebase HEAD To";
    }

    @NotNull
    public static String getInteractiveFromLabel() {
        return "Rebase Interactive From";
    }
}
