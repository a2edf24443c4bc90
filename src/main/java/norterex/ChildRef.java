package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A node a graph walk reaches next, with the id of its commit.
 */
public final class ChildRef<T> {
    @NotNull
    private final ObjectId key;
    @NotNull
    private final T value;

    public ChildRef(@NotNull ObjectId key, @NotNull T value) {
        this.key = key;
        this.value = value;
    }

    @NotNull
    public ObjectId getKey() {
        return key;
    }

    @NotNull
    public T getValue() {
        return value;
    }
}
