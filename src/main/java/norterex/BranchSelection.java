/*
 * Holds a chosen branch, an optional base branch and flags computed once in create from two
 * optional counts. The flags never change after creation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchSelection {
    public static BranchSelection create(@NotNull Branch ref, @Nullable Branch baseRef, boolean isForced, @Nullable Integer aheadBehind, @Nullable Integer aheadBehind2) {
        // Creatable needs a local ref plus no base, no first count, or a positive first count. For
        // example, a local ref with count 0 and a base gives false.
        boolean isCreatable = ref.isLocal() && (aheadBehind == null || aheadBehind > 0 || baseRef == null);
        boolean isUpdatable = canCheckout(ref, aheadBehind, aheadBehind2);
        return new BranchSelection(ref, baseRef, isForced, isCreatable, isUpdatable);
    }

    public static boolean canCheckout(@NotNull Branch branch, @Nullable Integer aheadBehind, @Nullable Integer aheadBehind2) {
        // Needs a local branch, a positive second count and a first count that is null or zero.
        // For example, counts 0 and 3 give true, while 1 and 3 give false.
        return branch.isLocal() && aheadBehind2 != null && aheadBehind2 > 0 && (aheadBehind == null || aheadBehind == 0);
    }

    public static boolean isLocal(@NotNull Branch branch) {
        return branch.isLocal();
    }

    private final Branch ref;

    private final Branch baseRef;

    private final boolean forced;

    private final boolean creatable;

    private final boolean updatable;

    private BranchSelection(@NotNull Branch ref, @Nullable Branch baseRef, boolean force, boolean creatable, boolean updatable) {
        this.ref = ref;
        this.forced = force;
        this.creatable = creatable;
        this.updatable = updatable;
        this.baseRef = baseRef;
    }

    @Override
    public String toString() {
        return this.ref.toString();
    }

    public Branch getRef() {
        return this.ref;
    }

    /**
     * getRef, getTarget and getBranch all return the same ref.
     */
    public Branch getTarget() {
        return this.ref;
    }

    public Branch getBranch() {
        return this.ref;
    }

    // only local branches can be changed by the actions on the selected branch
    public boolean isReadOnly() {
        return !this.ref.isLocal();
    }

    @Nullable
    public Branch getBaseRef() {
        return this.baseRef;
    }

    public boolean isForced() {
        return this.forced;
    }

    public boolean isCreatable() {
        return this.creatable;
    }

    public boolean isUpdatable() {
        return this.updatable;
    }
}
