/*
 * Builds the display labels of working tree files and repository entries from their paths,
 * appending their states in parentheses while the "workingTree.showState" preference, true by
 * default, is on.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How the working tree views label the entries they show.
 */
public final class WorkingTreeAdapter {
    @NotNull
    private final Preferences preferences;

    public WorkingTreeAdapter(@NotNull WorkingTreeSettings settings, @NotNull Preferences preferences) {
        this.preferences = preferences;
    }

    @NotNull
    public String getLabel(@NotNull WorkingTreeFile file) {
        // A file "src/a.txt" shows as "src/a.txt  (X, Y)", with its index state X first and its
        // working tree state Y second.
        return preferences.getBoolean("workingTree.showState", true) ? file.getPathString() + "  (" + file.getIndexType() + ", " + file.getWtType() + ")" : file.getPathString();
    }

    @NotNull
    public String getLabel(@NotNull RepoEntry entry) {
        final String path = entry.getRef().getPath();
        return preferences.getBoolean("workingTree.showState", true) ? path + "  (" + entry.getState() + ")" : path;
    }
}
