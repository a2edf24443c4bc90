package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A category of the ref tree of the log, e.g. "Local Branches" or "Tags", whose refs can be shown or hidden at once.
 */
public class RefTreeCategory {
    @NotNull
    private final String name;

    public RefTreeCategory(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && name.equals(((RefTreeCategory) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), name);
    }

    @Override
    public String toString() {
        return name;
    }
}
