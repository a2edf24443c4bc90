/*
 * Loads and stores settings as nested maps, lists and strings in a small YAML dialect; DEFAULT is
 * the Yaml implementation. Reading removes lines without content, then recursive descent over a
 * shared cursor builds the tree by indentation. Writing uses two-space indents and quotes every
 * string that would not read back plain. Leaf values always come back as strings.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Reads and writes the settings files: a tree of maps, lists and text values.
 */
public interface SettingsBackendFactory {
    /**
     * The YAML files of the application (block style, text values).
     */
    SettingsBackendFactory DEFAULT = new Yaml();

    @NotNull
    Map<String, Object> read(@NotNull Path file) throws IOException;

    void write(@NotNull Path file, @NotNull Map<String, Object> values) throws IOException;

    final class Yaml implements SettingsBackendFactory {
        private Yaml() {
        }

        @NotNull
        @Override
        public Map<String, Object> read(@NotNull Path file) throws IOException {
            final List<String> lines = new ArrayList<>();
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                final String trimmed = line.strip();
                // Blank lines, whole-line comments and '---' markers are removed first, so the
                // indentation checks only see content lines; each tab counts as four spaces.
                if (!trimmed.isEmpty() && !trimmed.startsWith("#") && !trimmed.equals("---")) {
                    lines.add(line.replace("\t", "    "));
                }
            }
            // A one-element array serves as the mutable cursor that all recursive parseBlock calls
            // share.
            final int[] position = {0};
            // The indent of the first content line becomes the top level; an empty file yields an
            // empty map.
            final Object result = parseBlock(lines, position, lines.isEmpty() ? 0 : indentOf(lines.getFirst()), file);
            // Parsing stops at the first line with an unexpected indent, so a leftover line is an
            // error, e.g. '  b: 2' after a top-level 'a: 1'.
            if (position[0] < lines.size()) {
                throw new IOException(file + ": unexpected indentation at '" + lines.get(position[0]).strip() + "'");
            }
            if (result instanceof Map) {
                @SuppressWarnings("unchecked") final Map<String, Object> map = (Map<String, Object>) result;
                return map;
            }
            // A top-level list is dropped, and an empty map is returned in its place.
            return new LinkedHashMap<>();
        }

        @Override
        public void write(@NotNull Path file, @NotNull Map<String, Object> values) throws IOException {
            final StringBuilder text = new StringBuilder();
            writeMap(values, 0, text);
            final Path parent = file.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            // The text goes to a '.tmp' sibling that is then moved over the file atomically, so
            // readers never see a partial file.
            final Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(temp, text, StandardCharsets.UTF_8);
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }

        /**
         * Parses the block at position[0] whose lines sit at exactly indent, leaving the cursor on
         * the first line outside it.
         */
        private static Object parseBlock(@NotNull List<String> lines, int[] position, int indent, @NotNull Path file) throws IOException {
            // A block is a list when its first line starts with a dash and a map otherwise; the
            // list goes on while lines keep the indent and the dash.
            if (position[0] < lines.size() && lines.get(position[0]).strip().startsWith("-")) {
                final List<Object> list = new ArrayList<>();
                while (position[0] < lines.size() && indentOf(lines.get(position[0])) == indent && lines.get(position[0]).strip().startsWith("-")) {
                    final String item = lines.get(position[0]).strip().substring(1).strip();
                    // A bare dash takes the deeper block that follows as its item, or the empty
                    // string if nothing deeper follows.
                    if (item.isEmpty()) {
                        position[0]++;
                        list.add(position[0] < lines.size() && indentOf(lines.get(position[0])) > indent
                                 ? parseBlock(lines, position, indentOf(lines.get(position[0])), file) : "");
                    } else if (findColon(item) > 0) {
                        // a map that starts on the line of the dash: continue it at the column of its first key
                        final int itemIndent = indent + lines.get(position[0]).strip().indexOf(item);
                        // Rewriting the line drops the dash, e.g. '  - a: 1' at indent 2 becomes '
                        // a: 1' at indent 4, and the keys that follow at column 4 join that map.
                        lines.set(position[0], " ".repeat(itemIndent) + item);
                        list.add(parseBlock(lines, position, itemIndent, file));
                    } else {
                        list.add(parseScalar(item, file));
                        position[0]++;
                    }
                }
                return list;
            }

            final Map<String, Object> map = new LinkedHashMap<>();
            while (position[0] < lines.size() && indentOf(lines.get(position[0])) == indent) {
                final String line = lines.get(position[0]).strip();
                final int colon = findColon(line);
                // A line with no key colon, or with the colon first (an empty key), fails the
                // whole file.
                if (colon <= 0) {
                    throw new IOException(file + ": expected 'key: value' at '" + line + "'");
                }
                final String key = (String) parseScalar(line.substring(0, colon).strip(), file);
                final String rest = line.substring(colon + 1).strip();
                position[0]++;
                // An inline value wins; otherwise a deeper block, or a list at the key's own
                // indent, becomes the value, and failing both the empty string does.
                if (!rest.isEmpty()) {
                    map.put(key, parseScalar(rest, file));
                } else if (position[0] < lines.size() && (indentOf(lines.get(position[0])) > indent
                                                          || indentOf(lines.get(position[0])) == indent && lines.get(position[0]).strip().startsWith("-"))) {
                    map.put(key, parseBlock(lines, position, indentOf(lines.get(position[0])), file));
                } else {
                    map.put(key, "");
                }
            }
            return map;
        }

        private static int indentOf(@NotNull String line) {
            int i = 0;
            while (i < line.length() && line.charAt(i) == ' ') {
                i++;
            }
            return i;
        }

        /**
         * @return the colon that ends the key (outside of quotes, followed by a blank or the end), or -1
         */
        private static int findColon(@NotNull String line) {
            // quote holds the open quote character, or 0 outside quotes; inside double quotes a
            // backslash skips the next character.
            char quote = 0;
            for (int i = 0; i < line.length(); i++) {
                final char c = line.charAt(i);
                if (quote != 0) {
                    if (c == '\\' && quote == '"') {
                        i++;
                    } else if (c == quote) {
                        quote = 0;
                    }
                } else if (c == '"' || c == '\'') {
                    quote = c;
                } else if (c == ':' && (i + 1 == line.length() || line.charAt(i + 1) == ' ')) {
                    return i;
                }
            }
            return -1;
        }

        private static Object parseScalar(@NotNull String text, @NotNull Path file) throws IOException {
            if (text.equals("{}")) {
                return new LinkedHashMap<String, Object>();
            }
            if (text.equals("[]")) {
                return new ArrayList<>();
            }
            // Single-quoted text is literal except that a doubled quote stands for one, e.g.
            // 'it''s' reads as it's.
            if (text.startsWith("'")) {
                if (text.length() < 2 || !text.endsWith("'")) {
                    throw new IOException(file + ": unterminated quote in '" + text + "'");
                }
                return text.substring(1, text.length() - 1).replace("''", "'");
            }
            if (!text.startsWith("\"")) {
                // Plain text ends at a ' #' comment; a '#' with no blank before it stays in the
                // value.
                final int comment = text.indexOf(" #");
                return comment >= 0 ? text.substring(0, comment).strip() : text;
            }
            final StringBuilder value = new StringBuilder();
            // Double-quoted text is read up to the first unescaped quote, and whatever follows it
            // is ignored.
            for (int i = 1; i < text.length(); i++) {
                final char c = text.charAt(i);
                if (c == '"') {
                    return value.toString();
                }
                if (c == '\\' && i + 1 < text.length()) {
                    final char next = text.charAt(++i);
                    switch (next) {
                        case 'n' -> value.append('\n');
                        case 't' -> value.append('\t');
                        case 'r' -> value.append('\r');
                        case '0' -> value.append('\0');
                        case 'u' -> {
                            if (i + 4 >= text.length()) {
                                throw new IOException(file + ": invalid escape in '" + text + "'");
                            }
                            value.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                            i += 4;
                        }
                        default -> value.append(next);
                    }
                } else {
                    value.append(c);
                }
            }
            throw new IOException(file + ": unterminated quote in '" + text + "'");
        }

        private static void writeMap(@NotNull Map<?, ?> map, int indent, @NotNull StringBuilder text) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // Keys pass through formatScalar too, so a key that contains ': ' is quoted and
                // reads back intact.
                text.append(" ".repeat(indent)).append(formatScalar(String.valueOf(entry.getKey()))).append(':');
                writeValue(entry.getValue(), indent, text);
            }
        }

        private static void writeValue(Object value, int indent, @NotNull StringBuilder text) {
            if (value instanceof Map<?, ?> map) {
                if (map.isEmpty()) {
                    text.append(" {}\n");
                } else {
                    text.append('\n');
                    writeMap(map, indent + 2, text);
                }
            } else if (value instanceof List<?> list) {
                if (list.isEmpty()) {
                    text.append(" []\n");
                    return;
                }
                text.append('\n');
                for (Object item : list) {
                    // Each item is a dash two spaces deeper than its key; a nested map or list
                    // follows on deeper lines, which parseBlock reads through its bare-dash case.
                    text.append(" ".repeat(indent + 2)).append('-');
                    if (item instanceof Map<?, ?> || item instanceof List<?>) {
                        writeValue(item, indent + 2, text);
                    } else {
                        text.append(' ').append(formatScalar(String.valueOf(item))).append('\n');
                    }
                }
            } else {
                // Any other value is written through String.valueOf, so a null value becomes the
                // text 'null'.
                text.append(' ').append(formatScalar(String.valueOf(value))).append('\n');
            }
        }

        private static String formatScalar(@NotNull String value) {
            // Text stays plain only if reading gives it back unchanged: not empty, no outer
            // blanks, no ': ' or ' #', no trailing colon and no special first character.
            boolean plain = !value.isEmpty() && value.equals(value.strip()) && value.indexOf(": ") < 0 && !value.endsWith(":")
                            && value.indexOf(" #") < 0 && "-'\"#{[!&*?|>%@`,]}".indexOf(value.charAt(0)) < 0;
            for (int i = 0; plain && i < value.length(); i++) {
                plain = value.charAt(i) >= ' ' && value.charAt(i) != 0x7f;
            }
            if (plain) {
                return value;
            }
            final StringBuilder text = new StringBuilder("\"");
            for (char c : value.toCharArray()) {
                switch (c) {
                    case '"' -> text.append("\\\"");
                    case '\\' -> text.append("\\\\");
                    case '\n' -> text.append("\\n");
                    case '\t' -> text.append("\\t");
                    case '\r' -> text.append("\\r");
                    default -> {
                        if (c < ' ' || c == 0x7f) {
                            text.append(String.format("\\u%04x", (int) c));
                        } else {
                            text.append(c);
                        }
                    }
                }
            }
            return text.append('"').toString();
        }
    }
}
