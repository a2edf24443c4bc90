package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The short id NorteRex stores for a remote in the repository config.
 */
public final class RemoteId {
    @NotNull
    private final String id;

    public RemoteId(@NotNull String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash rest on the id string alone.
        return o instanceof RemoteId other && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
