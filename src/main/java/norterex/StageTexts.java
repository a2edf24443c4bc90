package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the Stage command.
 */
public final class StageTexts {
    private StageTexts() {
    }

    @NotNull
    public static String getTitle() {
        return "Stage";
    }
}
