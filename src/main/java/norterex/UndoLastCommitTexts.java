package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the Undo Last Commit command.
 */
public final class UndoLastCommitTexts {
    private UndoLastCommitTexts() {
    }

    @NotNull
    public static String getTitle() {
        return "Undo Last Commit";
    }
}
