package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the tips.
 */
public final class TipTexts {
    private TipTexts() {
    }

    @NotNull
    public static String getTitle() {
        return "Show Tips";
    }
}
