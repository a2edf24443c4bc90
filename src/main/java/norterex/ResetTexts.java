/*
 * Holds the fixed English strings for reset actions. The localized getters pass those strings
 * through Translations.translate, and getDefaultTitle returns the same text as getTitle.
 */
package norterex;

public class ResetTexts {

    public static String getTitle() {
        return "Reset";
    }

    public static String getLocalizedTitle() {
        return Translations.translate(getTitle());
    }

    public static String getDescription() {
        return "Reset current branch (HEAD) to another commit.";
    }

    public static String getDefaultTitle() {
        return getTitle();
    }

    public static String getMenuTitle() {
        return "Reset";
    }

    public static String getLocalizedAdvancedTitle() {
        return Translations.translate(getAdvancedTitle());
    }

    public static String getKeepDifferenceDescription() {
        return "Reset current branch (HEAD) to another commit and keep the difference in Index or Working Tree.";
    }

    public static String getAdvancedShortTitle() {
        return "Reset Adv.";
    }

    /**
     * Private, so the advanced title is reachable only through getLocalizedAdvancedTitle.
     */
    private static String getAdvancedTitle() {
        return "Reset Advanced";
    }
}
