package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Font and colors of a text; null parts keep those of the control. A style may instead name a color of the theme.
 */
public final class TextStyle {
    @Nullable
    public final Font font;
    @Nullable
    public final Color foreground;
    @Nullable
    public final Color background;
    /** The key of the theme color for the text, null if the style has its own colors. */
    @Nullable
    public final String themeKey;

    public TextStyle(@Nullable Font font, @Nullable Color foreground, @Nullable Color background) {
        this.font = font;
        this.foreground = foreground;
        this.background = background;
        this.themeKey = null;
    }

    public TextStyle(@Nullable Color foreground) {
        this(null, foreground, null);
    }

    public TextStyle(@NotNull String themeKey) {
        this.font = null;
        this.foreground = null;
        this.background = null;
        this.themeKey = themeKey;
    }
}
