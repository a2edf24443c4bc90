package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Sizes of the user interface: the margins of a bar and the space between related controls.
 */
final class UiMetrics {
    private static final UiMetrics INSTANCE = new UiMetrics();
    private static final int MARGIN = 4;
    private static final int SPACING = 4;

    @NotNull
    public static UiMetrics getInstance() {
        return INSTANCE;
    }

    private UiMetrics() {
    }

    /** The space between two related controls, in unscaled pixels. */
    public int getSpacing() {
        return SPACING;
    }

    /** The margins of a bar, in pixels. */
    @NotNull
    public Insets getInsets() {
        final int margin = MARGIN * GcState.getScale(Display.getDefault());
        return new Insets(margin, margin);
    }

    public static final class Insets {
        public final int left;
        public final int right;

        Insets(int left, int right) {
            this.left = left;
            this.right = right;
        }
    }
}
