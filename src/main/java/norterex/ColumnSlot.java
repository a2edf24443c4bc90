package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The column a lane of the commit graph is drawn in; a locked slot keeps its column.
 */
public final class ColumnSlot {
    private @Nullable Integer column;
    private boolean locked;

    @Nullable
    public Integer get() {
        return column;
    }

    public void set(@Nullable Integer column) {
        Assertions.check(!locked || column != null);
        this.column = column;
    }

    public boolean isLocked() {
        return locked;
    }

    public void lock() {
        locked = true;
    }
}
