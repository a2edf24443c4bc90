package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A row that groups refs under a name, e.g. a remote or a branch folder; the refs below it show their names without it.
 */
public final class ParentEntry {
    @NotNull
    private final String name;

    public ParentEntry(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }
}
