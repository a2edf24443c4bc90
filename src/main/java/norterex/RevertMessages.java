package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the confirmation for reverting the changes of files.
 */
final class RevertMessages {
    private RevertMessages() {
    }

    @NotNull
    static String getTitle() {
        return "Revert";
    }

    @NotNull
    static String getButtonText() {
        return "Revert";
    }
}
