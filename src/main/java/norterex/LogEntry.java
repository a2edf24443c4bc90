package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.norterex.TextEmphasis;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Styled text of a log cell or tooltip, kept as runs of text with their style.
 */
public class LogEntry implements TextBuilder {

    /**
     * A run of text; {@code detail} marks secondary text.
     */
    public record Segment(@NotNull String text, boolean bold, boolean italic, boolean underlined, boolean detail,
                          @Nullable TextStyle style, @Nullable TextEmphasis emphasis, @Nullable String link) {
    }

    private final List<Segment> segments = new ArrayList<>();
    private boolean bold;
    private int indent;
    @Nullable
    private TextStyle style;

    @NotNull
    private LogEntry add(@NotNull String text, boolean bold, boolean italic, boolean underlined, boolean detail,
                         @Nullable TextEmphasis emphasis, @Nullable String link) {
        if (!text.isEmpty()) {
            segments.add(new Segment(text, bold, italic, underlined, detail, style, emphasis, link));
        }
        return this;
    }

    @NotNull
    public List<Segment> getSegments() {
        return segments;
    }

    /** The number of runs of text. */
    public int getSize() {
        return segments.size();
    }

    /** The number of characters. */
    public int getLength() {
        int length = 0;
        for (Segment segment : segments) {
            length += segment.text().length();
        }
        return length;
    }

    @Override
    @NotNull
    public LogEntry append(@NotNull String text) {
        return add(text, bold, false, false, false, null, null);
    }

    public void add(@NotNull String text) {
        append(text);
    }

    @NotNull
    public LogEntry append(@NotNull String text, @Nullable TextEmphasis emphasis) {
        return add(text, bold, false, false, false, emphasis, null);
    }

    @NotNull
    public LogEntry append(@NotNull String text, @Nullable TextStyle textStyle) {
        final TextStyle previous = style;
        style = textStyle;
        add(text, bold, false, false, false, null, null);
        style = previous;
        return this;
    }

    @NotNull
    public LogEntry appendStyled(@NotNull String text, @Nullable TextStyle textStyle) {
        return append(text, textStyle);
    }

    /**
     * Sets whether the following text is bold.
     */
    public void append(boolean boldText) {
        setBold(boldText);
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    /**
     * Sets the style of the following text; null for the default.
     */
    public void setStyle(@Nullable TextStyle style) {
        this.style = style;
    }

    public void applyStyle(@Nullable TextStyle style) {
        setStyle(style);
    }

    @Override
    @NotNull
    public LogEntry appendBold(@NotNull String text) {
        return add(text, true, false, false, false, null, null);
    }

    @Override
    @NotNull
    public LogEntry appendItalic(@NotNull String text) {
        return add(text, bold, true, false, false, null, null);
    }

    @Override
    @NotNull
    public LogEntry appendUnderlined(@NotNull String text) {
        return add(text, bold, false, true, false, null, null);
    }

    @NotNull
    public LogEntry appendDetail(@NotNull String text) {
        return add(text, bold, false, false, true, null, null);
    }

    @Override
    @NotNull
    public LogEntry appendLink(@NotNull String text, @NotNull String target) {
        return add(text, bold, false, true, false, null, target);
    }

    /**
     * Ends the current line and adds {@code count - 1} empty lines; the next line starts at the indentation.
     */
    @Override
    @NotNull
    public LogEntry appendLines(int count) {
        add("\n".repeat(Math.max(0, count)) + " ".repeat(indent), false, false, false, false, null, null);
        return this;
    }

    public void addLineBreaks(int count) {
        appendLines(count);
    }

    public void newLine(int count) {
        appendLines(count);
    }

    /**
     * Sets by how many spaces lines after the next line break are indented.
     */
    public void setIndent(int indent) {
        this.indent = indent;
    }

    /**
     * Adds space between two items of a line.
     */
    public void indent(int spaces) {
        add(" ".repeat(Math.max(0, spaces)), false, false, false, false, null, null);
    }

    @Override
    public String toString() {
        final StringBuilder text = new StringBuilder();
        for (Segment segment : segments) {
            text.append(segment.text());
        }
        return text.toString();
    }
}
