package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the Unstage command.
 */
public final class UnstageTexts {
    private UnstageTexts() {
    }

    @NotNull
    public static String getTitle() {
        return "Unstage";
    }
}
