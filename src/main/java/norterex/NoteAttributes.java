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
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Za-z][A-Za-z0-9-]*):\\s*(.*)");

    @NotNull
    public static NoteAttributes parse(@NotNull String text) {
        final List<String> lines = new ArrayList<>(List.of(text.stripTrailing().split("\n", -1)));
        final Map<String, String> attributes = new LinkedHashMap<>();
        int start = lines.size();
        while (start > 0 && ATTRIBUTE.matcher(lines.get(start - 1)).matches()) {
            start--;
        }
        if (start < lines.size() && (start == 0 || lines.get(start - 1).isBlank())) {
            for (String line : lines.subList(start, lines.size())) {
                final Matcher matcher = ATTRIBUTE.matcher(line);
                if (matcher.matches()) {
                    attributes.put(matcher.group(1), matcher.group(2).trim());
                }
            }
            lines.subList(Math.max(0, start - 1), lines.size()).clear();
        }
        return new NoteAttributes(lines, attributes);
    }

    @NotNull
    private final List<String> lines;
    @NotNull
    private final Map<String, String> attributes;

    private NoteAttributes(@NotNull List<String> lines, @NotNull Map<String, String> attributes) {
        this.lines = Collections.unmodifiableList(lines);
        this.attributes = Collections.unmodifiableMap(attributes);
    }

    /** The lines of the message. */
    @NotNull
    public List<String> getValues() {
        return lines;
    }

    @Nullable
    public String get(@NotNull String key) {
        return attributes.get(key);
    }
}
