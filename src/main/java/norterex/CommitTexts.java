package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the Commit command.
 */
public final class CommitTexts {
    private CommitTexts() {
    }

    @NotNull
    public static String getTitle() {
        return "Commit";
    }
}
