package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Describes the kind of data a snapshot holds.
 */
public final class DatapointSchema {
    @NotNull
    private final String name;

    public DatapointSchema(@NotNull String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
