/*
 * Turns the inherited segment list into SWT styling. createStyleRanges walks the segments in order
 * and gives each styled one a range at its running character offset; the two applyTo methods put
 * the text and those ranges into a StyledText widget or into a table cell's TextLayout.
 * drawTruncated builds shortened copies of a prefix through tail until prefix and rest fit the
 * width. Bold or italic cell fonts come from a static cache shared by all instances.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.miratra.norterex.TextEmphasis;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Styled text that is built run by run and then shown in a {@link StyledText}.
 */
public class StyledTextBuilder extends LogEntry {

    @NotNull
    public StyledTextBuilder appendText(@NotNull String text) {
        append(text);
        return this;
    }

    @NotNull
    public String getText() {
        return toString();
    }

    @NotNull
    public String toPlainText() {
        return toString();
    }

    @NotNull
    public String build() {
        return toString();
    }

    /**
     * Replaces the text of the control with this text and its styles.
     */
    public void applyTo(@NotNull StyledText control) {
        // The text is set first because the style ranges index into it.
        control.setText(toString());
        control.setStyleRanges(createStyleRanges(control.getDisplay()).toArray(new StyleRange[0]));
    }

    /**
     * Sets this text and its styles into the layout of a cell; a selected cell keeps the colors of the selection.
     */
    public void applyTo(@NotNull TextLayout layout, @NotNull Event event) {
        layout.setText(toString());
        final boolean selected = GcState.isSelected(event);
        // A range with bold or italic bits but no font of its own gets a derived font, based on
        // the layout's font or, if it has none, the system font.
        for (StyleRange range : createStyleRanges(event.display)) {
            if (range.font == null && range.fontStyle != SWT.NORMAL) {
                range.font = getFont(layout.getFont() != null ? layout.getFont() : event.display.getSystemFont(), range.fontStyle);
            }
            // Clearing the colors lets the selection colors show through; fonts and underlines
            // stay.
            if (selected) {
                range.foreground = null;
                range.background = null;
            }
            // setStyle takes an inclusive end index, so a range with start 3 and length 4 covers
            // characters 3 to 6.
            layout.setStyle(range, range.start, range.start + range.length - 1);
        }
    }

    /**
     * Draws the prefix and then the rest at x; where both don't fit into the width, the prefix loses its start to an
     * ellipsis.
     */
    public static void drawTruncated(@NotNull StyledTextBuilder prefix, @NotNull StyledTextBuilder rest, int x, int width,
                                     @NotNull TextLayout layout, @NotNull Event event) {
        // The first pass keeps the whole prefix, so text that already fits is never cut.
        int keep = prefix.getLength();
        while (true) {
            final StyledTextBuilder combined = prefix.tail(keep);
            // Only the prefix is shortened; the rest's segments always follow it in full.
            combined.getSegments().addAll(rest.getSegments());
            combined.applyTo(layout, event);
            // Each pass drops one more prefix character. At keep 0 the prefix is gone entirely,
            // and the rest is drawn even if it is still too wide.
            if (keep == 0 || layout.getBounds().width <= width) {
                break;
            }
            keep--;
        }
        layout.draw(event.gc, x, event.y);
    }

    /** The last characters of this text, led by an ellipsis when some are cut off. */
    @NotNull
    private StyledTextBuilder tail(int keep) {
        final StyledTextBuilder result = new StyledTextBuilder();
        // Example: segments "abc" and "def" with keep 4 give skip 2, so "abc" becomes "…c" and
        // "def" stays, giving "…cdef". When cut, the result is one character longer than keep.
        int skip = getLength() - keep;
        boolean cut = skip > 0;
        for (Segment segment : getSegments()) {
            final String text = segment.text();
            // Wholly skipped segments, and any empty segment, are left out.
            if (skip >= text.length()) {
                skip -= text.length();
                continue;
            }
            // The ellipsis goes only before the first kept segment. With keep 0 every segment is
            // skipped, so the result is empty and has no ellipsis.
            final String kept = (cut ? "\u2026" : "") + text.substring(skip);
            skip = 0;
            cut = false;
            result.getSegments().add(new Segment(kept, segment.bold(), segment.italic(), segment.underlined(), segment.detail(),
                                                 segment.style(), segment.emphasis(), segment.link()));
        }
        return result;
    }

    /**
     * Keyed by the base FontData text plus the style bits; entries are only ever added, so each
     * font is created once and reused.
     */
    private static final Map<String, Font> FONTS = new HashMap<>();

    @NotNull
    private static Font getFont(@NotNull Font base, int style) {
        final FontData data = base.getFontData()[0];
        // The base style is kept and the requested bits are added: a normal base with SWT.BOLD
        // gives a bold font.
        return FONTS.computeIfAbsent(data + "/" + style, key -> new Font(base.getDevice(), data.getName(), data.getHeight(), data.getStyle() | style));
    }

    @NotNull
    private List<StyleRange> createStyleRanges(@NotNull Display display) {
        final List<StyleRange> ranges = new ArrayList<>();
        // Segments lie back to back, so each range starts where the previous segment ended.
        int offset = 0;
        for (Segment segment : getSegments()) {
            final int length = segment.text().length();
            final StyleRange range = new StyleRange();
            range.start = offset;
            range.length = length;
            range.fontStyle = (segment.bold() ? SWT.BOLD : SWT.NORMAL) | (segment.italic() ? SWT.ITALIC : SWT.NORMAL);
            range.underline = segment.underlined();
            if (segment.link() != null) {
                range.underlineStyle = SWT.UNDERLINE_LINK;
                range.data = segment.link();
            }
            final TextStyle style = segment.style();
            if (style != null) {
                range.font = style.font;
                // A theme key takes precedence over the style's fixed foreground.
                range.foreground = style.themeKey != null ? UiTheme.getColor(style.themeKey, display) : style.foreground;
                range.background = style.background;
            }
            // An emphasis color overrides any foreground from the segment's style.
            final Color emphasis = getEmphasisColor(segment.emphasis(), segment.detail(), display);
            if (emphasis != null) {
                range.foreground = emphasis;
            }
            // Unstyled segments produce no range, but the offset below still advances past them.
            if (!range.isUnstyled()) {
                ranges.add(range);
            }
            offset += length;
        }
        return ranges;
    }

    @Nullable
    private static Color getEmphasisColor(@Nullable TextEmphasis emphasis, boolean detail, @NotNull Display display) {
        // Without an emphasis, only detail text is colored, in the secondary color.
        if (emphasis == null) {
            return detail ? ColorPalette.SECONDARY : null;
        }
        return switch (emphasis) {
            case error -> display.getSystemColor(SWT.COLOR_RED);
            case warning -> UiTheme.getColor("tracking.warning.fore", display);
            case secondary -> ColorPalette.SECONDARY;
        };
    }
}
