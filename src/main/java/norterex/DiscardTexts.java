/*
 * Fixed English texts for the Discard command and for its dialog's choice between the index and
 * HEAD; each method returns a constant.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the Discard command and its dialog.
 */
public final class DiscardTexts {
    private DiscardTexts() {
    }

    @NotNull
    public static String getTitle() {
        // Returns the same text as title().
        return title();
    }

    @NotNull
    public static String title() {
        return "Discard";
    }

    @NotNull
    public static String discardLabel() {
        return "Discard";
    }

    @NotNull
    public static String revertToLabel() {
        return "Revert to:";
    }

    @NotNull
    public static String indexLabel() {
        return "Index (staged changes)";
    }

    @NotNull
    public static String headLabel() {
        return "HEAD (last commit)";
    }
}
