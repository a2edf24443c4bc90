/*
 * Returns fixed labels for the subtree add, merge, pull, push and split commands. Unlike the
 * subtree merge texts, these strings go through no translation lookup.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The labels of the subtree commands.
 */
public final class SubtreeTexts {
    private SubtreeTexts() {
    }

    @NotNull
    public static String getAddLabel() {
        return "Add";
    }

    @NotNull
    public static String getMergeLabel() {
        return "Merge";
    }

    @NotNull
    public static String getPullLabel() {
        return "Pull";
    }

    @NotNull
    public static String getPushLabel() {
        return "Push";
    }

    @NotNull
    public static String getSplitLabel() {
        return "Split";
    }
}
