package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The gaps between controls of a layout, in pixels at a scale of 1.
 */
final class Spacing {
    private static final Spacing INSTANCE = new Spacing(8, 5);

    private final int horizontalGap;
    private final int verticalGap;

    private Spacing(int horizontalGap, int verticalGap) {
        this.horizontalGap = horizontalGap;
        this.verticalGap = verticalGap;
    }

    @NotNull
    static Spacing get() {
        return INSTANCE;
    }

    int getHorizontalGap() {
        return horizontalGap;
    }

    int getVerticalGap() {
        return verticalGap;
    }
}
