/*
 * Supplies fixed English labels for the fetch options of the repository settings, one static
 * method per option; nothing here translates them, and each call returns the same text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the fetch options of the repository settings.
 */
public final class FetchLabels {
    private FetchLabels() {
    }

    @NotNull
    public static String autoPrune() {
        return "Prune remote-tracking branches that no longer exist on the remote";
    }

    @NotNull
    public static String followTags() {
        return "Push annotated tags that point to pushed commits";
    }

    @NotNull
    public static String fetchAll() {
        return "Fetch from all remotes";
    }

    @NotNull
    public static String forceFetch() {
        return "Allow non-fast-forward updates of remote-tracking branches";
    }
}
