package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the Pull command.
 */
public final class PullTexts {
    private PullTexts() {
    }

    @NotNull
    public static String getTitle() {
        return "Pull";
    }
}
