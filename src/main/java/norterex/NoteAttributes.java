/*
 * Splits note text into message lines and a trailing block of key-value attributes, and joins them
 * back. parse finds the block by walking back from the last line over lines that match ATTRIBUTE.
 * It accepts the block only if the block is the whole text or follows a blank line. The with
 * methods return new unmodifiable instances, and toText rebuilds the text as message, blank line,
 * attributes.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The text of a Git note split into its message lines and the attributes ({@code key: value} lines) that end it,
 * separated from the message by an empty line.
 */
public final class NoteAttributes {
    /**
     * A key starts with a letter and goes on with letters, digits or hyphens, and the whole line
     * must match, so "see: x y" matches but "a b: c" does not.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Za-z][A-Za-z0-9-]*):\\s*(.*)");

    @NotNull
    public static NoteAttributes parse(@NotNull String text) {
        final List<String> lines = new ArrayList<>(List.of(text.stripTrailing().split("\n", -1)));
        final Map<String, String> attributes = new LinkedHashMap<>();
        int start = lines.size();
        // Example: "Fix\n\ntitle: A\nresolution: closed" gives the lines Fix, empty, title: A,
        // resolution: closed, and start walks from 4 down to 2, stopping at the empty line.
        while (start > 0 && ATTRIBUTE.matcher(lines.get(start - 1)).matches()) {
            start--;
        }
        // A block that is the whole text counts too, so a one-line message such as "Note: see x"
        // is read as an attribute; otherwise the line before the block must be blank. A repeated
        // key keeps its first position and its last value.
        if (start < lines.size() && (start == 0 || lines.get(start - 1).isBlank())) {
            for (String line : lines.subList(start, lines.size())) {
                final Matcher matcher = ATTRIBUTE.matcher(line);
                if (matcher.matches()) {
                    attributes.put(matcher.group(1), matcher.group(2).trim());
                }
            }
            // The blank separator goes with the block, so in the example only the line Fix is
            // left.
            lines.subList(Math.max(0, start - 1), lines.size()).clear();
        }
        // parse always sets the trailer, so toText of a parsed note ends with a line break.
        return new NoteAttributes(lines, attributes, true);
    }

    @NotNull
    public static NoteAttributes from(@NotNull String text) {
        return parse(text);
    }

    @NotNull
    public static NoteAttributes fromNote(@NotNull String text) {
        return parse(text);
    }

    @NotNull
    public static NoteAttributes of(@NotNull String text) {
        return parse(text);
    }

    @NotNull
    private final List<String> lines;
    @NotNull
    private final Map<String, String> attributes;
    // whether the text ends with a line break
    private final boolean trailer;

    private NoteAttributes(@NotNull List<String> lines, @NotNull Map<String, String> attributes, boolean trailer) {
        this.lines = Collections.unmodifiableList(lines);
        this.attributes = Collections.unmodifiableMap(attributes);
        this.trailer = trailer;
    }

    /** The lines of the note: the message and the attributes. */
    @NotNull
    public List<String> getValues() {
        return List.of(toText().stripTrailing().split("\n", -1));
    }

    @NotNull
    public String getMessage() {
        return String.join("\n", lines);
    }

    @Nullable
    public String get(@NotNull String key) {
        return attributes.get(key);
    }

    @Nullable
    public String getAttribute(@NotNull String key) {
        return get(key);
    }

    /** Closed notes are only shown on request. */
    public boolean isVisible() {
        return !"closed".equals(get("resolution"));
    }

    /** Notes that carry attributes were written by NorteRex and may be removed. */
    public boolean isDeletable() {
        return !attributes.isEmpty();
    }

    @NotNull
    public NoteAttributes with(@NotNull String key, @Nullable String value) {
        // A null value removes the key; putting a key that exists keeps its place in the order, so
        // toText writes it where it was.
        final Map<String, String> copy = new LinkedHashMap<>(attributes);
        if (value != null) {
            copy.put(key, value);
        } else {
            copy.remove(key);
        }
        return new NoteAttributes(lines, copy, trailer);
    }

    @NotNull
    public NoteAttributes withAttribute(@NotNull String key, @Nullable String value) {
        return with(key, value);
    }

    @NotNull
    public NoteAttributes withTitle(@NotNull String title) {
        return with("title", title);
    }

    @NotNull
    public NoteAttributes withResolved(boolean resolved) {
        return with("resolved", String.valueOf(resolved));
    }

    @NotNull
    public NoteAttributes withFlag(boolean resolved) {
        return withResolved(resolved);
    }

    @NotNull
    public NoteAttributes withMessage(@NotNull String message) {
        // Example: withMessage("New") on the message "Old" gives New, an empty line, Old; on a
        // blank message only New remains.
        final List<String> text = new ArrayList<>(List.of(message.stripTrailing().split("\n", -1)));
        if (!getMessage().isBlank()) {
            // the message heads the text the note had
            text.add("");
            text.addAll(lines);
        }
        return new NoteAttributes(text, attributes, trailer);
    }

    @NotNull
    public NoteAttributes withTrailer(boolean trailer) {
        return new NoteAttributes(lines, attributes, trailer);
    }

    /** The note text: the message, an empty line and the attributes. */
    @NotNull
    public String toText() {
        final StringBuilder text = new StringBuilder(getMessage());
        if (!attributes.isEmpty()) {
            // An empty message writes the attributes alone with no blank line before them, and
            // parse reads such text back because a block that starts at the first line is
            // accepted.
            if (text.length() > 0) {
                text.append("\n\n");
            }
            final List<String> attributeLines = new ArrayList<>();
            attributes.forEach((key, value) -> attributeLines.add(key + ": " + value));
            text.append(String.join("\n", attributeLines));
        }
        if (trailer) {
            text.append('\n');
        }
        return text.toString();
    }

    @NotNull
    public String build() {
        return toText();
    }

    @NotNull
    public String getText() {
        return toText();
    }

    @Override
    public String toString() {
        return toText();
    }
}
