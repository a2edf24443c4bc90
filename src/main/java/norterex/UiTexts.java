package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the set-up wizard.
 */
final class UiTexts {
    private UiTexts() {
    }

    @NotNull
    static String getPrivacyTitle() {
        return "Privacy";
    }
}
