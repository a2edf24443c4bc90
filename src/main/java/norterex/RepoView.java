package norterex;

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

    public @NotNull Set intersect(@NotNull RepoView other) {
        return Lists.intersect(this.database.getEntries(), other.database.getEntries());
    }
}
