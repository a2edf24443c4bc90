package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A mutable reference to one value.
 */
public final class Holder<T> {
    @Nullable
    private T value;

    public void set(@Nullable T value) {
        this.value = value;
    }

    @Nullable
    public T get() {
        return value;
    }
}
