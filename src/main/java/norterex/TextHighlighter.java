package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.jetbrains.annotations.NotNull;

/**
 * Shortens texts that are wider than the room they get: {@link #DEFAULT} and {@link #INSTANCE} end them with an
 * ellipsis, {@link #PLAIN} cuts them off.
 */
public final class TextHighlighter {
    public static final TextHighlighter DEFAULT = new TextHighlighter("\u2026");
    public static final TextHighlighter INSTANCE = DEFAULT;
    public static final TextHighlighter PLAIN = new TextHighlighter("");

    private final String ellipsis;

    private TextHighlighter(@NotNull String ellipsis) {
        this.ellipsis = ellipsis;
    }

    /**
     * @return the text, or its longest start that fits the width together with the ellipsis
     */
    @NotNull
    public String truncate(@NotNull String text, int width, @NotNull GC gc) {
        if (gc.textExtent(text).x <= width) {
            return text;
        }
        int low = 0;
        int high = text.length();
        while (low < high) {
            final int middle = (low + high + 1) / 2;
            if (gc.textExtent(text.substring(0, middle) + ellipsis).x <= width) {
                low = middle;
            } else {
                high = middle - 1;
            }
        }
        return text.substring(0, low) + ellipsis;
    }

    /**
     * Shortens the text of the layout to the width, keeping the styles of the remaining characters.
     */
    public void highlight(@NotNull TextLayout layout, int width, @NotNull GC gc) {
        final String text = layout.getText();
        final String shortened = truncate(text, width, gc);
        if (shortened.equals(text)) {
            return;
        }
        final int[] ranges = layout.getRanges();
        final TextStyle[] styles = layout.getStyles();
        final int kept = shortened.length() - ellipsis.length();
        layout.setText(shortened);
        for (int i = 0; i < styles.length; i++) {
            final int start = ranges[2 * i];
            if (start >= kept) {
                break;
            }
            layout.setStyle(styles[i], start, Math.min(ranges[2 * i + 1], kept - 1));
        }
    }
}
