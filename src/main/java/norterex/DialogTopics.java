package norterex;

import org.jetbrains.annotations.NotNull;

// The help topics of the dialogs.
public final class DialogTopics {
    private DialogTopics() {
    }

    @NotNull
    public static String renameBranch() {
        return "branches.rename";
    }
}
