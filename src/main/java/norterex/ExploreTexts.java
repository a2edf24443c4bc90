package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the command that shows a file in the file manager.
 */
public final class ExploreTexts {
    private ExploreTexts() {
    }

    @NotNull
    public static String getTitle() {
        return "Explore";
    }
}
