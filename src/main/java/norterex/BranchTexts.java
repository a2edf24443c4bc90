/*
 * Fixed English labels for the branch and tag commands, each returned by its own static getter, so
 * every caller shows the same text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The labels of the branch and tag commands.
 */
public final class BranchTexts {
    /**
     * Only static getters are offered, so no instance is ever made.
     */
    private BranchTexts() {
    }

    @NotNull
    public static String getAddBranchLabel() {
        return "Add Branch";
    }

    @NotNull
    public static String getAddTagLabel() {
        return "Add Tag";
    }

    @NotNull
    public static String getRenameLabel() {
        return "Rename";
    }

    @NotNull
    public static String getDeleteLabel() {
        return "Delete";
    }

    @NotNull
    public static String getMoveLabel() {
        return "Move Branch";
    }

    @NotNull
    public static String getPropertiesLabel() {
        return "Branch Properties";
    }
}
