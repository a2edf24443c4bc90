package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Translates texts of the user interface.
 */
public final class I18n {
    private I18n() {
    }

    public static String translate(@NotNull String text) {
        return Translations.translate(text);
    }
}
