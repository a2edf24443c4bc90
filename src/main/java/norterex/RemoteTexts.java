/*
 * Fixed English labels for the remote commands, returned by static getters; the private
 * constructor keeps the class from being instantiated.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The labels of the commands on remotes.
 */
public final class RemoteTexts {
    private RemoteTexts() {
    }

    @NotNull
    public static String getFetchLabel() {
        return "Fetch";
    }

    @NotNull
    public static String getFetchMoreLabel() {
        return "Fetch More";
    }

    @NotNull
    public static String getPropertiesLabel() {
        // This is longer than the "Properties..." label that the properties action sets on itself.
        return "Remote Properties";
    }

    @NotNull
    public static String getAddLabel() {
        return "Add";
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
    public static String getSetTrackedBranchLabel() {
        return "Set Tracked Branch";
    }

    @NotNull
    public static String getChangeUrlLabel() {
        return "Change URL";
    }

    @NotNull
    public static String getEditLabel() {
        return "Edit Remotes";
    }
}
