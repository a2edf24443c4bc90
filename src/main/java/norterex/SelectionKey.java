package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The key under which a table of a page remembers its state, e.g. its selection.
 */
public final class SelectionKey {
    @NotNull
    private final String name;

    public SelectionKey(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SelectionKey other && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
