/*
 * Static SWT helpers. A display's scale is its horizontal DPI divided by 96, font measures are
 * taken with a short-lived GC, and colors are compared by weighted brightness. A GC's alpha and
 * antialias setting can be packed into one int and unpacked again. Many public methods are aliases
 * that call getScale, fontHeight, getFontHeight(Composite), averageCharWidth, save or restore, so
 * each value is computed in one place.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;

// Measures of fonts and screen scaling, theme checks and saving/restoring the drawing state of a GC.
public final class GcState {
    private GcState() {
    }

    // ---- screen scaling

    public static int getZoom(@NotNull Display display) {
        return getScale(display);
    }

    public static int getZoom(@NotNull Composite composite) {
        return getZoom(composite.getDisplay());
    }

    // pixels per unscaled pixel
    public static int getScale(@NotNull Display display) {
        // Rounds DPI/96 and never goes below 1: 96 DPI gives 1, 120 DPI gives 1 (1.25 rounds
        // down), 144 DPI gives 2 (1.5 rounds up), and 192 DPI gives 2.
        return Math.max(1, Math.round(display.getDPI().x / 96f));
    }

    public static int getScale(@NotNull Composite composite) {
        return getScale(composite.getDisplay());
    }

    public static int scale(@NotNull Composite composite) {
        return getScale(composite);
    }

    public static int scaleOf(@NotNull Composite composite) {
        return getScale(composite);
    }

    public static int unitSize(@NotNull Composite composite) {
        return getScale(composite);
    }

    public static int getScaleUnit(@NotNull Display display) {
        return getScale(display);
    }

    public static int getStep(@NotNull Display display) {
        return getScale(display);
    }

    public static int padding(@NotNull Display display) {
        return getScale(display);
    }

    // ---- font measures

    @NotNull
    private static FontMetrics metrics(@NotNull Display display, @NotNull Font font) {
        // A GC is created only to read the metrics of the font, and the finally block disposes it
        // even when a call throws.
        final GC gc = new GC(display);
        try {
            gc.setFont(font);
            return gc.getFontMetrics();
        } finally {
            gc.dispose();
        }
    }

    public static int fontHeight(@NotNull Display display) {
        return metrics(display, display.getSystemFont()).getHeight();
    }

    // the scale the graph's icons and count labels are drawn at
    public static int getFontHeight(@NotNull Display display) {
        return getScale(display);
    }

    public static int measure(@NotNull Display display) {
        return fontHeight(display);
    }

    public static int getFontHeight(@NotNull Composite composite) {
        // Unlike fontHeight(Display), this measures the composite's own font, not the system font.
        return metrics(composite.getDisplay(), composite.getFont()).getHeight();
    }

    public static int getTextHeight(@NotNull Composite composite) {
        return getFontHeight(composite);
    }

    public static int lineHeight(@NotNull Composite composite) {
        return getFontHeight(composite);
    }

    public static int getAverageCharWidth(@NotNull Composite composite) {
        return (int) Math.round(metrics(composite.getDisplay(), composite.getFont()).getAverageCharacterWidth());
    }

    // a horizontal dialog unit: callers give widths in quarters of the average character width
    public static int averageCharWidth(@NotNull Composite composite) {
        // Integer division by 4 truncates, so an average width of 7 pixels gives 1 and one of 10
        // gives 2. The minimum of 1 keeps widths built from this unit above zero when the font is
        // very narrow.
        return Math.max(1, getAverageCharWidth(composite) / 4);
    }

    public static int avgCharWidth(@NotNull Composite composite) {
        return averageCharWidth(composite);
    }

    public static int getCharWidth(@NotNull Composite composite) {
        return averageCharWidth(composite);
    }

    // the caller disposes the font
    @NotNull
    public static Font deriveBoldFont(@NotNull Font font) {
        final FontData[] data = font.getFontData();
        for (FontData d : data) {
            d.setStyle(d.getStyle() | SWT.BOLD);
        }
        return new Font(font.getDevice(), data);
    }

    // ---- theme

    public static boolean isDarkTheme() {
        return Display.isSystemDarkTheme();
    }

    public static boolean isDarkTheme(@NotNull Display display) {
        return isDarkTheme();
    }

    // true if the background is lighter than the foreground
    public static boolean isLight(@NotNull Color foreground, @NotNull Color background) {
        // Equal brightness counts as not light, which makes isDarkScheme return true.
        return brightness(background) > brightness(foreground);
    }

    public static boolean isDarkScheme(@NotNull Color background, @NotNull Color foreground) {
        return !isLight(foreground, background);
    }

    private static int brightness(@NotNull Color color) {
        // These are the usual luma weights for red, green and blue, multiplied by 1000 so the math
        // stays in integers. White gives 255 * 1000 = 255000 and black gives 0.
        return color.getRed() * 299 + color.getGreen() * 587 + color.getBlue() * 114;
    }

    // ---- controls and events

    public static boolean hasFocus(@NotNull Control control) {
        // Walks up from the focused control through its parents, so the result is also true when a
        // child of the control has focus. With no focused control the loop does not run and the
        // result is false.
        for (Control focus = control.getDisplay().getFocusControl(); focus != null; focus = focus.getParent()) {
            if (focus == control) {
                return true;
            }
        }
        return false;
    }

    // links take the background of their parent
    public static void configure(@NotNull Link link) {
        link.setBackground(link.getParent().getBackground());
    }

    public static void register(@NotNull Link link) {
        configure(link);
    }

    public static void dispose(@NotNull Composite composite) {
        if (!composite.isDisposed()) {
            composite.dispose();
        }
    }

    public static boolean isSelected(@NotNull Event event) {
        return (event.detail & SWT.SELECTED) != 0;
    }

    // neither selected nor hot: the item is drawn without decorations
    public static boolean isSimpleDraw(@NotNull Event event) {
        return (event.detail & (SWT.SELECTED | SWT.HOT)) == 0;
    }

    public static void preparePaint(@NotNull Event event) {
        event.gc.setAntialias(SWT.ON);
        event.gc.setTextAntialias(SWT.ON);
    }

    // ---- GC state: alpha and antialiasing

    public static int save(@NotNull GC gc) {
        // Addition binds tighter than the shift, and the shift tighter than the OR. The SWT
        // antialias values DEFAULT (-1), OFF (0) and ON (1) become 0 to 2 and fill the two low
        // bits, and alpha (0 to 255) fills the bits above. For example, alpha 255 with ON gives
        // 1020 | 2 = 1022.
        return gc.getAlpha() << 2 | gc.getAntialias() + 1;
    }

    public static void restore(@NotNull GC gc, int state) {
        gc.setAlpha(state >> 2);
        // Undoes the packing done by save: 1022 >> 2 gives alpha 255, and (1022 & 3) - 1 gives
        // antialias 1 (ON).
        gc.setAntialias((state & 3) - 1);
    }

    public static int saveState(@NotNull GC gc) {
        return save(gc);
    }

    public static void restoreState(@NotNull GC gc, int state) {
        restore(gc, state);
    }

    /**
     * Unlike save and restore, these pairs keep a single setting unpacked, as its plain SWT value.
     */
    public static int saveAlpha(@NotNull GC gc) {
        return gc.getAlpha();
    }

    public static void restoreAlpha(@NotNull GC gc, int alpha) {
        gc.setAlpha(alpha);
    }

    public static int saveAntialias(@NotNull GC gc) {
        return gc.getAntialias();
    }

    public static void restoreAntialias(@NotNull GC gc, int antialias) {
        gc.setAntialias(antialias);
    }
}
