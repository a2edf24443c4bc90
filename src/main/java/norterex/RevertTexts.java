package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the Revert command.
 */
public final class RevertTexts {
    private RevertTexts() {
    }

    @NotNull
    public static String getTitle() {
        return "Revert";
    }
}
