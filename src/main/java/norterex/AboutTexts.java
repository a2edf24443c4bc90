package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the About command.
 */
public final class AboutTexts {
    private AboutTexts() {
    }

    @NotNull
    public static String getTitle() {
        return "About";
    }
}
