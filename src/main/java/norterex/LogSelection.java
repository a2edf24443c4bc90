package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the log shows the changes of: the kind of log entry (the working tree or a commit), compared against an optional anchor.
 */
public final class LogSelection {
    @NotNull
    private final Object kind;
    @Nullable
    private final Object anchor;

    public LogSelection(@NotNull Object kind, @Nullable Object anchor) {
        this.kind = kind;
        this.anchor = anchor;
    }

    @NotNull
    public Object getKind() {
        return kind;
    }

    @Nullable
    public Object getAnchor() {
        return anchor;
    }
}
