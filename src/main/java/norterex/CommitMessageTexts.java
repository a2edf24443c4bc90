package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the commit message view.
 */
public final class CommitMessageTexts {
    private CommitMessageTexts() {
    }

    @NotNull
    public static String getTabTitle() {
        return Translations.get("Commit Message");
    }
}
