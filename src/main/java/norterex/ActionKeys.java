/*
 * Supplies the translated labels of the history-rewriting actions; each call translates its
 * English text anew through Translations.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The labels of the actions that modify commits of the history.
 */
public final class ActionKeys {
    /**
     * Holds only static methods, so no instances are made.
     */
    private ActionKeys() {
    }

    @NotNull
    public static String getSplitCommitLabel() {
        return Translations.translate("Split Commit");
    }

    @NotNull
    public static String getBatchEditLabel() {
        return Translations.translate("Modify Commit with Selected Files");
    }

    @NotNull
    public static String rebaseKeys() {
        return Translations.translate("Rebase Interactively");
    }

    @NotNull
    public static String getRebase() {
        return Translations.translate("Rebase");
    }

    @NotNull
    public static String defaults() {
        return Translations.translate("Modify Commits");
    }
}
