package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows a ref read from the ref storage as a {@link Ref2}.
 */
final class RefView implements Ref2 {
    @NotNull
    private final Ref3 ref;

    private RefView(@NotNull Ref3 ref) {
        this.ref = ref;
    }

    @Nullable
    static Ref2 of(@Nullable Ref3 ref) {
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
    public Ref2 getTarget() {
        final Ref3 leaf = ref.getLeaf();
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
