/*
 * Supplies the fixed English titles, option labels and prompts of the merge dialog as static
 * methods, and the private constructor keeps the class from being instantiated.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the merge commands and of the dialog that asks how to merge.
 */
public final class MergeMessages {
    private MergeMessages() {
    }

    @NotNull
    public static String getMergeTitle() {
        return "Merge";
    }

    @NotNull
    public static String getBranchMergeTitle() {
        return "Merge Branch";
    }

    @NotNull
    public static String getFastForwardOption() {
        return "Fast-forward (if possible)";
    }

    @NotNull
    public static String getMergeCommitOption() {
        return "Create merge commit";
    }

    @NotNull
    public static String getMergeToWorkingTreeOption() {
        return "Merge to working tree";
    }

    @NotNull
    public static String getSquashOption() {
        return "Squash-merge to working tree";
    }

    @NotNull
    public static String describeSource(@NotNull String source) {
        // The source text is inserted as given, without quotes, so a source of feature gives "How
        // do you want to merge feature?".
        return "How do you want to merge " + source + "?";
    }

    @NotNull
    public static String describeCount(int count) {
        // The count is written as a plain decimal number, so 3 gives "How do you want to merge the
        // 3 selected commits?".
        return "How do you want to merge the " + count + " selected commits?";
    }
}
