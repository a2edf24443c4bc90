package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the command that marks conflicts as resolved.
 */
public final class ResolveTexts {
    private ResolveTexts() {
    }

    @NotNull
    public static String getTitle() {
        return "Mark Resolved";
    }
}
