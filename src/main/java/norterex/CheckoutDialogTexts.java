package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the dialog that checks out a commit selected in the log.
 */
public final class CheckoutDialogTexts {
    private CheckoutDialogTexts() {
    }

    @NotNull
    public static String getTitle() {
        return Translations.translate("Check Out");
    }

    @NotNull
    public static String getMessage() {
        return Translations.translate("Select the commit or branch to check out.");
    }

    @NotNull
    public static String getHint() {
        return Translations.translate("Commits:");
    }

    @NotNull
    public static String getOkButtonText() {
        return Translations.translate("Check Out");
    }
}
