package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Texts of labels: those of the pull mode setting and label text with a trailing colon.
 */
public final class Labels {
    private Labels() {
    }

    @NotNull
    public static String withColon(@NotNull String text) {
        return text.endsWith(":") ? text : text + ":";
    }

    @NotNull
    public static String pullModeTitle() {
        return Translations.translate("Pull Mode");
    }

    @NotNull
    public static String pullModeLabel() {
        return withColon(Translations.translate("Pull"));
    }

    @NotNull
    public static String pullModeHelp() {
        return Translations.translate("Whether pulling is allowed for this repository: off, after a check, or on demand.");
    }

    @NotNull
    public static String pullOff() {
        return Translations.translate("Off");
    }

    @NotNull
    public static String pullCheck() {
        return Translations.translate("Check");
    }

    @NotNull
    public static String pullOnDemand() {
        return Translations.translate("On Demand");
    }

    /** The entry for a configured value that is none of the known ones. */
    @NotNull
    public static String custom(@Nullable String value) {
        return Translations.translate("Custom") + " (" + value + ")";
    }
}
