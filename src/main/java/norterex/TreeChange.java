package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A change of a blamed file between a revision and its parent: the lines before and the lines now.
 */
public final class TreeChange {
    @NotNull private final LineSpan before;
    @NotNull private final LineSpan current;

    public TreeChange(@NotNull LineSpan before, @NotNull LineSpan current) {
        this.before = before;
        this.current = current;
    }

    @NotNull
    public LineSpan getBefore() {
        return before;
    }

    @NotNull
    public LineSpan getCurrent() {
        return current;
    }
}
