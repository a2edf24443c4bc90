package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The spacing of the panels, in units of the display's scale (see {@link GcState#unitSize}).
 */
public final class Dimensions {
    private static final Dimensions INSTANCE = new Dimensions(10, 5);

    private final int horizontal;
    private final int vertical;

    private Dimensions(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @NotNull
    public static Dimensions get() {
        return INSTANCE;
    }

    /** The margin left and right of a panel's content. */
    public int horizontalUnits() {
        return horizontal;
    }

    /** The space between the rows of a panel. */
    public int verticalUnits() {
        return vertical;
    }
}
