package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of section titles in dialogs.
 */
final class Titles {
    private Titles() {
    }

    /** The text of a section title; ampersands show as such instead of marking a mnemonic. */
    @NotNull
    public static String section(@NotNull String text) {
        return text.replace("&", "&&");
    }
}
