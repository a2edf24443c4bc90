package norterex;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class RepoView {
    public static RepoView DEFAULT = new RepoView(Map.of(), Database.getDefault());
    @NotNull
    final Map entries;
    @NotNull
    final Database database;

    RepoView(@NotNull Map entries, @NotNull Database database) {
        this.entries = entries;
        this.database = database;
    }

    /** The commits whose notes here differ from those of the other view, e.g. all commits with notes against {@link #DEFAULT}. */
    public @NotNull Set intersect(@NotNull RepoView other) {
        final Set result = new HashSet();
        // Only commits in this view's database are checked, so commits found only in the other
        // view are never reported. Notes are compared with equals.
        for (Object commit : this.database.getEntries()) {
            if (!this.database.getAll(commit).equals(other.database.getAll(commit))) {
                result.add(commit);
            }
        }
        return result;
    }
}
