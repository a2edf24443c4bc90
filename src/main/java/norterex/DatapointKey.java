/*
 * Wraps a name as a key that equals, and hashes like, any other key with the same name, so keys
 * built separately match in maps and sets; toString gives the bare name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies a data point of a snapshot by its name.
 */
public final class DatapointKey {
    @NotNull
    private final String name;

    public DatapointKey(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DatapointKey other && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
