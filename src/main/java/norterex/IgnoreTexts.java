package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the Ignore command.
 */
public final class IgnoreTexts {
    private IgnoreTexts() {
    }

    @NotNull
    public static String getTitle() {
        return "Ignore";
    }
}
