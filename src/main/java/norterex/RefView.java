/*
 * Wraps a stored ref as a handle, with of turning a null ref into a null handle. The id and
 * peeling queries go to the ref's leaf, so a symbolic ref reports the ids of the ref it finally
 * points to, while its name stays its own.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows a ref read from the ref storage as a {@link RefHandle}.
 */
final class RefView implements RefHandle {
    @NotNull
    private final StoredRef ref;

    private RefView(@NotNull StoredRef ref) {
        this.ref = ref;
    }

    @Nullable
    static RefHandle of(@Nullable StoredRef ref) {
        return ref != null ? new RefView(ref) : null;
    }

    @Override
    public boolean isSymbolic() {
        return ref.isSymbolic();
    }

    @Override
    public boolean isPeeled() {
        return ref.getLeaf().isPeeled();
    }

    @NotNull
    @Override
    public RefHandle getTarget() {
        // A ref that is its own leaf returns this wrapper rather than a new one, so getTarget on a
        // plain ref gives back the same handle.
        final StoredRef leaf = ref.getLeaf();
        return leaf == ref ? this : new RefView(leaf);
    }

    @Override
    public ObjectId getObjectId() {
        return ref.getLeaf().getObjectId();
    }

    @Nullable
    @Override
    public ObjectId getPeeledId() {
        return ref.getLeaf().getPeeledId();
    }

    @Override
    public String getName() {
        return ref.getName();
    }

    @Override
    public boolean equals(Object o) {
        // Two views are equal exactly when their wrapped refs are equal, matching hashCode.
        return o instanceof RefView && ref.equals(((RefView) o).ref);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ref);
    }

    @Override
    public String toString() {
        return ref.getName() + "=" + getObjectId();
    }
}
