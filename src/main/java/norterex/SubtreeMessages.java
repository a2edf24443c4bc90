/*
 * Supplies the title and button text of the subtree merge dialog. Each call looks the translation
 * up again.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of merging a subtree.
 */
public final class SubtreeMessages {
    private SubtreeMessages() {
    }

    @NotNull
    public static String getTitle() {
        return Translations.translate("Subtree Merge");
    }

    @NotNull
    public static String getButtonText() {
        return Translations.translate("Merge");
    }
}
