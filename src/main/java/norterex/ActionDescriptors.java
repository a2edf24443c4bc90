package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The labels of the repository actions.
 */
public final class ActionDescriptors {
    private ActionDescriptors() {
    }

    @NotNull
    public static String commit() {
        return "Commit";
    }
}
