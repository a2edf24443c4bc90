package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A mutable holder of one value, filled by callbacks and read by their callers.
 */
public final class RefConsumer<T> implements Consumer<T> {
    @Nullable
    private T value;

    public RefConsumer() {
    }

    public RefConsumer(@Nullable T value) {
        this.value = value;
    }

    @Nullable
    public T get() {
        return value;
    }

    public void set(@Nullable T value) {
        this.value = value;
    }

    @Override
    public void accept(@Nullable T value) {
        this.value = value;
    }

    /** Returns the value and clears the holder. */
    @Nullable
    public T take() {
        final T result = value;
        value = null;
        return result;
    }

    @NotNull
    public T require() {
        if (value == null) {
            throw new IllegalStateException("No value set");
        }
        return value;
    }

    @NotNull
    public T getNonNull() {
        return require();
    }

    @Nullable
    public T value() {
        return value;
    }

    @Nullable
    public T result() {
        return value;
    }

    @Nullable
    public T getState() {
        return value;
    }

    public void setState(@Nullable T value) {
        this.value = value;
    }

    /** The ref state the holder was filled with. */
    @NotNull
    public RepoRefState getRefState() {
        return (RepoRefState) require();
    }

    /** Keeps the first failure of a callback for the caller to throw. */
    @SuppressWarnings("unchecked")
    public synchronized void record(@NotNull GitException failure) {
        if (value == null) {
            value = (T) failure;
        }
    }

    @Nullable
    public synchronized GitException getFailure() {
        return value instanceof GitException failure ? failure : null;
    }
}
