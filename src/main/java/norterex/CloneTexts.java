package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the Clone command.
 */
public final class CloneTexts {
    private CloneTexts() {
    }

    @NotNull
    public static String getTitle() {
        return "Clone";
    }
}
