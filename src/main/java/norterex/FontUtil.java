package norterex;

import org.eclipse.swt.graphics.Drawable;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Measures of the fonts that controls show their text in.
 */
public final class FontUtil {
    private FontUtil() {
    }

    /** The average width of a character of the display's system font. */
    public static int charWidth(@NotNull Display display) {
        return (int) Math.ceil(metrics(display, null).getAverageCharacterWidth());
    }

    // a horizontal dialog unit: callers give widths in quarters of the average character width
    public static int averageCharWidth(@NotNull Control control) {
        return (int) Math.ceil(metrics(control, control).getAverageCharacterWidth() / 4);
    }

    public static int lineHeight(@NotNull Control control) {
        return metrics(control, control).getHeight();
    }

    public static int getScale(@NotNull Composite composite) {
        return GcState.getScale(composite);
    }

    @NotNull
    private static FontMetrics metrics(@NotNull Drawable drawable, Control control) {
        final GC gc = new GC(drawable);
        try {
            if (control != null) {
                gc.setFont(control.getFont());
            }
            return gc.getFontMetrics();
        } finally {
            gc.dispose();
        }
    }
}
