package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.jetbrains.annotations.NotNull;

/**
 * The colors of the views: named ones and colors made from a hue, a gray level or a blend of two colors.
 */
public final class ColorPalette {
    public static final Color TEXT = gray(32);
    public static final Color SECONDARY = gray(128);
    public static final Color AUX_TEXT = gray(112);
    public static final Color GROUP_LABEL = gray(144);
    public static final Color AHEAD_BEHIND = of(210, 70, 70);
    public static final Color HIGHLIGHT = of(30, 90, 85);
    public static final Color TAG_COLOR = of(45, 80, 95);
    public static final Color IGNORED = gray(160);
    public static final Color UNIGNORED = of(120, 70, 60);
    public static final Color highlight = HIGHLIGHT;
    public static final Color neutral = gray(96);

    private ColorPalette() {
    }

    /** A saturated color of the hue (0 to 360). */
    @NotNull
    public static Color of(int hue) {
        return of(hue, 75, 80);
    }

    /** The color of the hue (0 to 360) with saturation and brightness in percent. */
    @NotNull
    public static Color of(int hue, int saturation, int brightness) {
        return new Color(new RGB(((hue % 360) + 360) % 360, clamp(saturation) / 100f, clamp(brightness) / 100f));
    }

    @NotNull
    public static Color gray(int level) {
        final int value = Math.max(0, Math.min(255, level));
        return new Color(value, value, value);
    }

    /** The color that lies the fraction (0 to 1) of the way from the first to the second color. */
    @NotNull
    public static Color blend(@NotNull Color from, @NotNull Color to, double fraction) {
        return new Color(mix(from.getRed(), to.getRed(), fraction), mix(from.getGreen(), to.getGreen(), fraction), mix(from.getBlue(), to.getBlue(), fraction));
    }

    private static int mix(int from, int to, double fraction) {
        return (int) Math.round(from + (to - from) * Math.max(0, Math.min(1, fraction)));
    }

    private static int clamp(int percent) {
        return Math.max(0, Math.min(100, percent));
    }
}
