package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The title of the dialogs of the repository connection check.
 */
final class PingIcons {
    private PingIcons() {
    }

    @NotNull
    static String get() {
        return Translations.translate("Check Connection");
    }
}
