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

    public boolean isGrow() {
        return grow;
    }

}
