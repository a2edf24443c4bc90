package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the user interface. The program ships in English only, so a text translates to itself.
 */
public final class Translations {
    /** The mark of text that was left out, e.g. of a shortened name. */
    public static final String DEFAULT = "...";

    private Translations() {
    }

    @NotNull
    public static String translate(@NotNull String text) {
        return text;
    }

    @NotNull
    public static String get(@NotNull String text) {
        return translate(text);
    }

    @NotNull
    public static String getText(@NotNull String text) {
        return translate(text);
    }

    @NotNull
    public static String text(@NotNull String text) {
        return translate(text);
    }

    /** Doubles '&amp;' so that the text shows as it is in a label or menu item. */
    @NotNull
    public static String encode(@NotNull String text) {
        return translate(text).replace("&", "&&");
    }

    @NotNull
    public static String escape(@NotNull String text) {
        return encode(text);
    }

    @NotNull
    public static String cancel() {
        return translate("Cancel");
    }

    @NotNull
    public static String get() {
        return cancel();
    }

    @NotNull
    public static String cancelLabel() {
        return cancel();
    }

    @NotNull
    public static String getCancel() {
        return cancel();
    }

    @NotNull
    public static String getCancelLabel() {
        return cancel();
    }

    @NotNull
    public static String defaultCancel() {
        return cancel();
    }

    @NotNull
    public static String close() {
        return translate("Close");
    }

    @NotNull
    public static String delete() {
        return translate("Delete");
    }

    @NotNull
    public static String getRemove() {
        return translate("Remove");
    }

    @NotNull
    public static String removeText() {
        return "Remove";
    }
}
