package norterex;

/**
 * How a column of a grid takes its width: its minimum width in pixels and whether it grabs the space left over.
 */
public final class ColumnSpec {
    private int minWidth;
    private boolean grow;

    public int getMinWidth() {
        return minWidth;
    }

    public ColumnSpec setMinWidth(int minWidth) {
        this.minWidth = minWidth;
        return this;
    }

    public boolean isGrow() {
        return grow;
    }

    public ColumnSpec setGrow(boolean grow) {
        this.grow = grow;
        return this;
    }
}
