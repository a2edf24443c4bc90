package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The titles of the question dialogs that commands show before they change the working tree.
 */
public final class DialogIcons {
    private DialogIcons() {
    }

    @NotNull
    public static String getQuestionIcon() {
        return Translations.translate("Checkout");
    }

    @NotNull
    public static String question() {
        return Translations.translate("Split Commit");
    }
}
