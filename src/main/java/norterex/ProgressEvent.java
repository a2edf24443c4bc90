package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A step of a view's background loading: the view that loads and what it has loaded so far.
 */
public final class ProgressEvent {
    @NotNull
    private final Object source;
    @Nullable
    private final Object data;

    public ProgressEvent(@NotNull Object source, @Nullable Object data) {
        this.source = source;
        this.data = data;
    }

    @NotNull
    public Object getSource() {
        return source;
    }

    @Nullable
    public Object getData() {
        return data;
    }
}
