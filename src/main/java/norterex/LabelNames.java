package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the status bar of a repository tab.
 */
public final class LabelNames {
    private LabelNames() {
    }

    /** A status text as long as those the bar shows, which it reserves room for. */
    @NotNull
    public static String getTitle() {
        return "Waiting for the command to finish...";
    }
}
