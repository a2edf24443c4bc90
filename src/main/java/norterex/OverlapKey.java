package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The two commits a diff of the overlap calculation is made between; the new one is null for a diff against the base.
 */
final class OverlapKey {
    @NotNull
    final ObjectId oldId;
    @Nullable
    final ObjectId newId;

    OverlapKey(@NotNull ObjectId oldId, @Nullable ObjectId newId) {
        this.oldId = oldId;
        this.newId = newId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OverlapKey other && oldId.equals(other.oldId) && Objects.equals(newId, other.newId);
    }

    @Override
    public int hashCode() {
        return oldId.hashCode() * 31 + Objects.hashCode(newId);
    }

    @Override
    public String toString() {
        return oldId + ".." + newId;
    }
}
