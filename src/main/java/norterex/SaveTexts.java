package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the Save command.
 */
public final class SaveTexts {
    private SaveTexts() {
    }

    @NotNull
    public static String getTitle() {
        return "Save";
    }
}
