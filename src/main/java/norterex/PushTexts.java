/*
 * Supplies the fixed English labels of the push commands through static getters; the private
 * constructor keeps the class from being instantiated.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The labels of the push commands.
 */
public final class PushTexts {
    private PushTexts() {
    }

    @NotNull
    public static String getTitle() {
        return "Push";
    }

    @NotNull
    public static String getPushToLabel() {
        return "Push To";
    }

    @NotNull
    public static String getForcePushLabel() {
        return "Force Push";
    }

    @NotNull
    public static String getPushCommitsLabel() {
        return "Push Commits";
    }
}
