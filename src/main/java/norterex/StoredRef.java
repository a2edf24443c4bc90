package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A ref as read from the ref storage: either one that points to an object or a symbolic one.
 */
public abstract class StoredRef {
    @NotNull
    private final String refName;

    protected StoredRef(@NotNull String refName) {
        this.refName = refName;
    }

    /** The full name of the ref, e.g. {@code refs/heads/main}. */
    @NotNull
    public String getRefName() {
        return refName;
    }

    /**
     * Returns the same value as getRefName, but is visible only inside the package.
     */
    @NotNull
    String getName() {
        return refName;
    }

    @Nullable
    public abstract ObjectId getObjectId();

    /**
     * Always false at this level; a subclass may override it.
     */
    public boolean isSymbolic() {
        return false;
    }

    public abstract boolean isPeeled();

    @Nullable
    public abstract ObjectId getPeeledId();

    /** The ref at the end of a chain of symbolic refs; this ref itself if it is not symbolic. */
    @NotNull
    public StoredRef getLeaf() {
        return this;
    }

    /** The object the ref finally points to. */
    @Nullable
    public ObjectId getTarget() {
        return getLeaf().getObjectId();
    }

    /**
     * Only the name is hashed, so refs that are equal always share a hash code. Refs with the same
     * name but different ids collide but stay unequal.
     */
    @Override
    public int hashCode() {
        return refName.hashCode();
    }

    /**
     * Equal only when the class, the name and the object id all match. Peeled state is not
     * compared.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || o != null && o.getClass() == getClass() && refName.equals(((StoredRef)o).refName)
                && Objects.equals(getObjectId(), ((StoredRef)o).getObjectId());
    }
}
