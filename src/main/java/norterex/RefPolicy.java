package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies a user of ref graphs, such as a view; the graph nodes created for it keep it.
 */
public final class RefPolicy {
    @NotNull private final String name;

    public RefPolicy(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
