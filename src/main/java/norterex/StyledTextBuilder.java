package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.norterex.TextEmphasis;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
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
        control.setText(toString());
        control.setStyleRanges(createStyleRanges(control.getDisplay()).toArray(new StyleRange[0]));
    }

    @NotNull
    private List<StyleRange> createStyleRanges(@NotNull Display display) {
        final List<StyleRange> ranges = new ArrayList<>();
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
                range.foreground = style.themeKey != null ? Settings2.getColor(style.themeKey, display) : style.foreground;
                range.background = style.background;
            }
            final Color emphasis = getEmphasisColor(segment.emphasis(), segment.detail(), display);
            if (emphasis != null) {
                range.foreground = emphasis;
            }
            if (!range.isUnstyled()) {
                ranges.add(range);
            }
            offset += length;
        }
        return ranges;
    }

    @Nullable
    private static Color getEmphasisColor(@Nullable TextEmphasis emphasis, boolean detail, @NotNull Display display) {
        if (emphasis == null) {
            return detail ? ColorPalette.SECONDARY : null;
        }
        return switch (emphasis) {
            case error -> display.getSystemColor(SWT.COLOR_RED);
            case warning -> Settings2.getColor("tracking.warning.fore", display);
            case secondary -> ColorPalette.SECONDARY;
        };
    }
}
