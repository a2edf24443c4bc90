/*
 * Supplies the fixed English labels of the bisect commands; the mark commands, for example, build
 * "Bisect: Mark as Good" from the good label.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The labels of the bisect commands.
 */
public final class BisectTexts {
    private BisectTexts() {
    }

    @NotNull
    public static String getBadLabel() {
        return "Bad";
    }

    @NotNull
    public static String getGoodLabel() {
        return "Good";
    }

    @NotNull
    public static String getResetLabel() {
        return "Reset";
    }

    @NotNull
    public static String getStartLabel() {
        return "Start";
    }
}
