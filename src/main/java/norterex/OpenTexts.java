package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the Open command.
 */
public final class OpenTexts {
    /**
     * No instances; the texts are reached only through the static methods.
     */
    private OpenTexts() {
    }

    @NotNull
    public static String getTitle() {
        return "Open";
    }
}
