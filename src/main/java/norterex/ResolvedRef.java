/*
 * Mutable holder for the result of resolving a commit. It keeps the object read, the id it was
 * looked up under, and the object's own id only when that differs; set fills all three and returns
 * the holder.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ResolvedRef {
    @NotNull
    GitObject object;
    @NotNull
    public ObjectId objectId;
    @Nullable
    public ObjectId peeledId;

    public ResolvedRef set(@NotNull ObjectId objectId, @NotNull GitObject object) {
        ObjectId actualId = object.getId();
        this.object = object;
        this.objectId = objectId;
        this.peeledId = Objects.equals(objectId, actualId) ? null : actualId;
        return this;
    }
}
