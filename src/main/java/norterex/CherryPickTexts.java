package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the Cherry-Pick command.
 */
public final class CherryPickTexts {
    private CherryPickTexts() {
    }

    @NotNull
    public static String getTitle() {
        return "Cherry-Pick";
    }
}
