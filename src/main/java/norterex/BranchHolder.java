package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Holds a value that is set later, e.g. by an output handler while a command runs.
 */
public final class BranchHolder<T> {
    @Nullable
    private volatile T value;

    public BranchHolder() {
    }

    public BranchHolder(@Nullable T value) {
        this.value = value;
    }

    @Nullable
    public T get() {
        return value;
    }

    public void set(@Nullable T value) {
        this.value = value;
    }
}
