package norterex;

/**
 * Sizes of the graph's cells, derived from the height of a text line so that the graph scales with the font.
 */
final class GraphSizes {
    private static final int MIN_SIZE = 8;

    private GraphSizes() {
    }

    /** The width of one lane: a square cell of the line height. */
    static int getLaneWidth(final int lineHeight) {
        return Math.max(MIN_SIZE, lineHeight);
    }

    /** The height the figure of a node takes in its cell, which is one line high. */
    static int getColumnWidth(final int lineHeight) {
        return Math.max(MIN_SIZE, lineHeight);
    }
}
