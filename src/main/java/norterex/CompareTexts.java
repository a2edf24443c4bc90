package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the compare settings.
 */
final class CompareTexts {
    private CompareTexts() {
    }

    @NotNull
    static String title() {
        return Translations.translate("Compare");
    }
}
