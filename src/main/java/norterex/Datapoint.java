package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An entry of a data snapshot, identified by its key.
 */
public class Datapoint {
    @NotNull
    final DatapointKey key;

    public Datapoint(@NotNull DatapointKey key) {
        this.key = key;
    }

    @NotNull
    public DatapointKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return String.valueOf(key);
    }
}
