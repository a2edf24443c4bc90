/*
 * Static accessors for the translated texts of the commit dialogs; each call translates again.
 * title, defaultBundle and defaultText all return the same translated "Commit".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the commit dialogs.
 */
public final class DialogText {
    private DialogText() {
    }

    @NotNull
    public static String title() {
        return Translations.translate("Commit");
    }

    @NotNull
    public static String defaultBundle() {
        return title();
    }

    @NotNull
    public static String defaultText() {
        return title();
    }

    @NotNull
    public static String messageLabel() {
        return Translations.translate("Amend");
    }

    /**
     * The next four texts belong to the dialog that picks an earlier commit whose message is
     * reused.
     */
    @NotNull
    public static String getTitle() {
        return Translations.translate("Select Commit Message");
    }

    @NotNull
    public static String getDescription() {
        return Translations.translate("Select the commit whose message you want to use.");
    }

    @NotNull
    public static String getWindowTitle() {
        return Translations.translate("Select from Log");
    }

    @NotNull
    public static String getLabel() {
        return Translations.translate("Commits:");
    }
}
