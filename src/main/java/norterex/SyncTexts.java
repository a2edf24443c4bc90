package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the Synchronize command.
 */
public final class SyncTexts {
    private SyncTexts() {
    }

    @NotNull
    public static String getTitle() {
        return "Synchronize";
    }
}
