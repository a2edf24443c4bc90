/*
 * Parses the text of a Git config into an ordered list of items, answers lookups over them and
 * builds edited copies for saving. parse reads the source line by line. For each include.path or
 * includeIf path entry it recurses into the included source, so the included entries follow the
 * entry that included them and carry the conditions of every includeIf above them. Lookups keep
 * only the entries whose conditions match the given scope. with and without return a new state
 * instead of changing this one, and toText writes back only the file's own lines.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The parsed, unmodifiable content of one Git config file: its own lines (kept as written, so that saving
 * leaves comments and layout alone) and the entries of the files it includes.
 */
public final class ConfigValues
{
	/**
	 * Returned for a config file that does not exist; it has no items, so every lookup is empty
	 * and toText gives "".
	 */
	public static final ConfigValues EMPTY = new ConfigValues(List.of());

	/**
	 * The file itself is depth 0, and a path entry is followed only below this depth, so includes
	 * nest at most 10 deep; this also ends an include cycle.
	 */
	private static final int MAX_INCLUDE_DEPTH = 10;

	/**
	 * Receives the entries of a config in file order.
	 */
	public interface EntryConsumer
	{
		void accept(@NotNull String section, @Nullable String subsection, @NotNull String key, @Nullable String value, @Nullable ConfigSource source);
	}

	/**
	 * A line of the file ({@code text} set) or an included entry ({@code text} null); {@code section} is the section it belongs to.
	 */
	private record Item(@Nullable String text, boolean header, @Nullable String section, @Nullable String subsection,
	                    @Nullable ConfigEntry entry, @NotNull List<IncludeSettings> conditions)
	{
		/**
		 * Sections compare ignoring case and subsections exactly; a null subsection matches only
		 * items outside any subsection, and lines before the first header match nothing.
		 */
		boolean isIn(@NotNull String sec, @Nullable String sub)
		{
			return section != null && section.equalsIgnoreCase(sec) && Objects.equals(subsection, sub);
		}

		boolean isEntry(@NotNull String sec, @Nullable String sub, @NotNull String key)
		{
			// Header and comment lines have no entry and so never match a key.
			return entry != null && isIn(sec, sub) && entry.getKey().equalsIgnoreCase(key);
		}

		/**
		 * Every includeIf condition met on the way to the item must match; items with no
		 * conditions, such as the file's own lines, always apply.
		 */
		boolean appliesTo(@Nullable ConfigScope scope)
		{
			for (IncludeSettings condition : conditions) {
				if (!condition.matches(scope)) return false;
			}
			return true;
		}
	}

	/**
	 * In file order, with included entries placed right after the path entry that included them.
	 */
	private final List<Item> items;

	private ConfigValues(@NotNull List<Item> items)
	{
		this.items = Collections.unmodifiableList(items);
	}

	/**
	 * With lenient, invalid lines are skipped instead of raising ConfigFileException; a missing
	 * file gives EMPTY, other IOExceptions propagate.
	 */
	public static @NotNull ConfigValues parse(@NotNull ConfigSource source, boolean lenient) throws IOException, ConfigFileException
	{
		List<Item> items = new ArrayList<>();
		try {
			parseInto(items, source, readText(source), 0, List.of(), lenient);
		} catch (NoSuchFileException e) {
			return EMPTY; // like Git, a config file that does not exist has no entries
		}
		return new ConfigValues(items);
	}

	public static @NotNull ConfigValues with(@NotNull ConfigValues state, @NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull String value)
	{
		return with(state, section, subsection, key, List.of(value));
	}

	/**
	 * @return the state with the values of the key replaced by the given ones (none: the key is removed)
	 */
	public static @NotNull ConfigValues with(@NotNull ConfigValues state, @NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull List values)
	{
		// Removes every own line of the key, from the end so earlier indices stay valid; position
		// ends at the first removed line, where the new values go. For [header, bare=false,
		// comment, bare=true] it removes 3 then 1, and new values go in at 1. Included entries
		// stay, as they are not in the file.
		List<Item> items = new ArrayList<>(state.items);
		int position = -1;
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			if (item.text() != null && item.isEntry(section, subsection, key)) {
				items.remove(i);
				position = i;
			}
		}
		// An empty list only removes the key.
		if (values.isEmpty()) {
			return new ConfigValues(items);
		}
		// The key had no line, so the values go after the last own item of the section, which may
		// be a comment inside it.
		if (position < 0) {
			for (int i = items.size() - 1; i >= 0; i--) {
				Item item = items.get(i);
				if (item.text() != null && item.isIn(section, subsection)) {
					position = i + 1;
					break;
				}
			}
		}
		// The section has no line either: a header is appended and the values follow it.
		if (position < 0) {
			items.add(new Item(formatHeader(section, subsection), true, section, subsection, null, List.of()));
			position = items.size();
		}
		// The text keeps the key as spelled by the caller, while the entry lower-cases section and
		// key as parse does; its source is null. Each value gets its own line, in list order.
		for (Object value : values) {
			String text = "\t" + key + " = " + quote(String.valueOf(value));
			ConfigEntry entry = new ConfigEntry(section.toLowerCase(Locale.ROOT), subsection, key.toLowerCase(Locale.ROOT), String.valueOf(value), null);
			items.add(position++, new Item(text, false, section, subsection, entry, List.of()));
		}
		return new ConfigValues(items);
	}

	/**
	 * @return the state without the section (its headers, entries and the comments inside it)
	 */
	public static @NotNull ConfigValues without(@NotNull ConfigValues state, @NotNull String section, @Nullable String subsection)
	{
		// Matches included entries of the section too, as well as every header, line and comment
		// of it wherever the section appears.
		List<Item> items = new ArrayList<>(state.items);
		items.removeIf(item -> item.isIn(section, subsection));
		return new ConfigValues(items);
	}

	public static @NotNull String toText(@NotNull ConfigValues state)
	{
		StringBuilder text = new StringBuilder();
		// Only the file's own items have text, so included entries are not written back.
		for (Item item : state.items) {
			if (item.text() != null) {
				text.append(item.text()).append('\n');
			}
		}
		return text.toString();
	}

	public boolean hasKey(@NotNull String key, @Nullable ConfigScope scope)
	{
		return !getValues(key, scope).isEmpty();
	}

	/**
	 * @param key {@code section.key} or {@code section.subsection.key}
	 */
	public @NotNull List<String> getValues(@NotNull String key, @Nullable ConfigScope scope)
	{
		// The first dot ends the section and the last dot starts the key; anything between is the
		// subsection, dots included. For example "remote.origin.url" gives remote, origin, url;
		// "a.b.c.d" gives subsection "b.c"; "core.bare" gives none. A key without a dot gives an
		// empty list.
		int first = key.indexOf('.');
		int last = key.lastIndexOf('.');
		if (first < 0) {
			return List.of();
		}
		String subsection = first < last ? key.substring(first + 1, last) : null;
		return getValuesList(key.substring(0, first), subsection, key.substring(last + 1), scope);
	}

	public boolean hasValue(@NotNull String key, @Nullable String value, @Nullable ConfigScope scope)
	{
		return getValues(key, scope).contains(value);
	}

	public boolean hasEntry(@NotNull String section, @Nullable String subsection, @NotNull String key, @Nullable ConfigScope scope)
	{
		return findEntry(section, subsection, key, scope) != null;
	}

	/**
	 * @return whether the file itself (not an include) sets the key
	 */
	public boolean matches(@NotNull String section, @Nullable String subsection, @NotNull String key)
	{
		// Items with text are the file's own lines, so included entries do not count.
		for (Item item : items) {
			if (item.text() != null && item.isEntry(section, subsection, key)) return true;
		}
		return false;
	}

	public boolean sameAs(@NotNull ConfigValues other)
	{
		return signature().equals(other.signature());
	}

	/**
	 * Own items compare by their text, and included entries, which have none, compare by section,
	 * subsection, key, raw value and conditions. Equal signatures thus mean the same saved text
	 * and the same included entries.
	 */
	private @NotNull List<String> signature()
	{
		List<String> result = new ArrayList<>();
		for (Item item : items) {
			ConfigEntry entry = item.entry();
			result.add(item.text() != null || entry == null ? item.text()
				: entry.getSection() + "\0" + entry.getSubsection() + "\0" + entry.getKey() + "\0" + entry.getRawValue() + "\0" + item.conditions());
		}
		return result;
	}

	public @Nullable ConfigEntry findEntry(@NotNull String section, @Nullable String subsection, @NotNull String key, @Nullable ConfigScope scope)
	{
		// Searching from the end makes the last applicable entry win; a value set after an include
		// overrides the included one.
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			if (item.isEntry(section, subsection, key) && item.appliesTo(scope)) return item.entry();
		}
		return null;
	}

	public @NotNull List<String> getValuesList(@NotNull String section, @Nullable String subsection, @NotNull String key, @Nullable ConfigScope scope)
	{
		List<String> result = new ArrayList<>();
		for (Item item : items) {
			if (item.isEntry(section, subsection, key) && item.appliesTo(scope)) {
				// The entry is not null, as isEntry requires one.
				result.add(Objects.requireNonNull(item.entry()).getValue());
			}
		}
		return result;
	}

	public void forEach(@Nullable ConfigScope scope, @NotNull EntryConsumer consumer)
	{
		// Own and included entries alike, in file order.
		for (Item item : items) {
			ConfigEntry entry = item.entry();
			if (entry != null && item.appliesTo(scope)) {
				consumer.accept(entry.getSection(), entry.getSubsection(), entry.getKey(), entry.getValue(), entry.getSource());
			}
		}
	}

	private static @NotNull String readText(@NotNull ConfigSource source) throws IOException
	{
		try (InputStream in = source.openStream()) {
			// Read as UTF-8; a leading byte order mark is dropped so it does not become part of
			// the first line.
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return text.startsWith("\uFEFF") ? text.substring(1) : text;
		}
	}

	private static void parseInto(@NotNull List<Item> items, @NotNull ConfigSource source, @NotNull String text, int depth,
	                              @NotNull List<IncludeSettings> conditions, boolean lenient) throws IOException, ConfigFileException
	{
		// Only the file itself keeps its lines as text; included files add just their entries,
		// without comments or headers.
		boolean own = depth == 0;
		String[] lines = text.split("\n", -1);
		// The split with -1 keeps trailing empty strings; the one after a final newline is dropped
		// so it does not become a blank line. "a\nb\n" splits to ["a","b",""], giving count 2;
		// empty text gives count 0.
		int count = lines.length > 0 && lines[lines.length - 1].isEmpty() ? lines.length - 1 : lines.length;
		String section = null;
		String subsection = null;
		for (int i = 0; i < count; i++) {
			String line = stripCr(lines[i]);
			String trimmed = line.strip();
			// Blank and comment lines keep the current section so that without removes them with
			// it.
			if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith(";")) {
				if (own) items.add(new Item(line, false, section, subsection, null, conditions));
				continue;
			}

			String entryText = line;
			if (trimmed.startsWith("[")) {
				int end = findHeaderEnd(trimmed);
				// A null header covers both a missing closing bracket and an invalid name.
				String[] header = end > 0 ? parseHeader(trimmed.substring(1, end)) : null;
				if (header == null) {
					if (lenient) continue;
					throw ConfigFileException.create(source.describe(), i, "Invalid section header '" + trimmed + "'");
				}
				section = header[0];
				subsection = header[1];
				// The header keeps its text only up to the bracket; what follows on the same line
				// is read as an entry.
				if (own) items.add(new Item(trimmed.substring(0, end + 1), true, section, subsection, null, conditions));
				entryText = trimmed.substring(end + 1).strip();
				if (entryText.isEmpty() || entryText.startsWith("#") || entryText.startsWith(";")) {
					continue;
				}
			}

			if (section == null) {
				if (lenient) continue;
				throw ConfigFileException.create(source.describe(), i, "Key outside of a section");
			}

			// The start of a continued entry is kept so the error names where it began. While
			// parseEntry asks for more, the next line is joined after a newline; reaching the end
			// of the file while still continuing makes the entry invalid.
			int firstLine = i;
			String[] entry = parseEntry(entryText);
			while (entry == null && i + 1 < count) {
				entryText = entryText + "\n" + stripCr(lines[++i]);
				entry = parseEntry(entryText);
			}
			if (entry == null || entry.length == 0) {
				if (lenient) continue;
				throw ConfigFileException.create(source.describe(), firstLine, "Invalid line '" + entryText.strip() + "'");
			}

			ConfigEntry configEntry = new ConfigEntry(section, subsection, entry[0], entry[1], source);
			// The joined text stays one item, so toText writes it back over the same lines.
			items.add(new Item(own ? entryText : null, false, section, subsection, configEntry, conditions));
			// parseEntry lower-cases the key, so any spelling of path counts; includeFile decides
			// from the section whether the entry is an include.
			if (entry[1] != null && "path".equals(entry[0]) && depth < MAX_INCLUDE_DEPTH) {
				includeFile(items, source, section, subsection, entry[1], depth, conditions, lenient);
			}
		}
	}

	private static void includeFile(@NotNull List<Item> items, @NotNull ConfigSource source, @NotNull String section, @Nullable String subsection,
	                                @NotNull String path, int depth, @NotNull List<IncludeSettings> conditions, boolean lenient) throws IOException, ConfigFileException
	{
		List<IncludeSettings> includeConditions = conditions;
		// parseHeader lower-cases section names, so [includeIf "..."] matches here. The subsection
		// is the condition, read by the source; null skips the include. The condition goes into a
		// copy of the list so that later entries of the parent keep their own conditions.
		if ("includeif".equals(section) && subsection != null) {
			IncludeSettings condition = source.readSettings(subsection, depth);
			if (condition == null) return;
			includeConditions = new ArrayList<>(conditions);
			includeConditions.add(condition);
		} else if (!"include".equals(section) || subsection != null) {
			return;
		}

		// A null source means there is no such file, and is skipped like a NoSuchFileException.
		ConfigSource included = source.include(path, depth + 1);
		if (included == null) return;
		try {
			parseInto(items, included, readText(included), depth + 1, includeConditions, lenient);
		} catch (NoSuchFileException ignored) {
			// like Git, skip includes that do not exist
		}
	}

	private static @NotNull String stripCr(@NotNull String line)
	{
		return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
	}

	private static int findHeaderEnd(@NotNull String text)
	{
		// The search starts after the opening bracket; inside quotes a backslash skips the next
		// character, and a bracket inside quotes does not end the header, so for [a "x]y"] it
		// returns the last index. With no unquoted bracket the result is -1.
		boolean quoted = false;
		for (int i = 1; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && quoted) {
				i++;
			} else if (c == '"') {
				quoted = !quoted;
			} else if (c == ']' && !quoted) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return section (lower case) and subsection of {@code section "sub"} or the legacy {@code section.sub}, or null
	 */
	private static @Nullable String[] parseHeader(@NotNull String text)
	{
		int quote = text.indexOf('"');
		// Without quotes the legacy form applies, and both parts are lower-cased: "Branch.Main"
		// gives branch and main.
		if (quote < 0) {
			String name = text.strip();
			int dot = name.indexOf('.');
			String section = dot < 0 ? name : name.substring(0, dot);
			if (!isName(section, true)) return null;
			return new String[]{section.toLowerCase(Locale.ROOT), dot < 0 ? null : name.substring(dot + 1).toLowerCase(Locale.ROOT)};
		}
		String section = text.substring(0, quote).strip();
		// The length check needs a closing quote distinct from the opening one, so a "  is
		// rejected. For remote "origin", quote is 7 and characters 8 to 13 give origin.
		if (!isName(section, true) || !text.endsWith("\"") || text.length() < quote + 2) return null;
		StringBuilder sub = new StringBuilder();
		for (int i = quote + 1; i < text.length() - 1; i++) {
			char c = text.charAt(i);
			// A backslash takes the next character literally, though one right before the closing
			// quote is kept itself; an unescaped quote inside is invalid.
			if (c == '\\' && i + 1 < text.length() - 1) {
				c = text.charAt(++i);
			} else if (c == '"') {
				return null;
			}
			sub.append(c);
		}
		return new String[]{section.toLowerCase(Locale.ROOT), sub.toString()};
	}

	private static boolean isName(@NotNull String name, boolean allowDot)
	{
		if (name.isEmpty()) return false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Character.isLetterOrDigit accepts non-ASCII letters and digits as well.
			if (!Character.isLetterOrDigit(c) && c != '-' && !(allowDot && c == '.')) return false;
		}
		return true;
	}

	/**
	 * @return key (lower case) and value (null for a key without value); null if the value continues on the next line;
	 *         an empty array if the line is invalid
	 */
	private static @Nullable String[] parseEntry(@NotNull String text)
	{
		String line = text.stripLeading();
		int i = 0;
		while (i < line.length() && (Character.isLetterOrDigit(line.charAt(i)) || line.charAt(i) == '-')) i++;
		String key = line.substring(0, i);
		// A key must start with a letter, so "1x = y" is invalid.
		if (key.isEmpty() || !Character.isLetter(key.charAt(0))) return new String[0];
		while (i < line.length() && (line.charAt(i) == ' ' || line.charAt(i) == '\t')) i++;
		// A key alone, or followed only by a comment, gets a null value.
		if (i == line.length() || line.charAt(i) == '#' || line.charAt(i) == ';') {
			return new String[]{key.toLowerCase(Locale.ROOT), null};
		}
		if (line.charAt(i) != '=') return new String[0];

		StringBuilder value = new StringBuilder();
		// keep is the length up to the last character that counts, so setLength drops trailing
		// unquoted blanks, and started skips leading ones. For example, key =  a b  ; c gives "a
		// b".
		int keep = 0;
		boolean quoted = false;
		boolean started = false;
		for (i++; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '\\') {
				// A backslash ending the text asks the caller to join the next line; the joined
				// backslash and newline are then skipped, so the value simply continues.
				if (i + 1 == line.length()) return null;
				char next = line.charAt(++i);
				if (next == '\n') continue;
				// Other escaped characters are taken literally, such as a backslash or a quote.
				value.append(switch (next) {
					case 'n' -> '\n';
					case 't' -> '\t';
					case 'b' -> '\b';
					default -> next;
				});
				keep = value.length();
				started = true;
			} else if (c == '"') {
				// Quotes toggle quoting and are not kept; inside quotes, blanks, # and ; belong to
				// the value.
				quoted = !quoted;
				keep = value.length();
				started = true;
			} else if (!quoted && (c == '#' || c == ';')) {
				break;
			} else if (!quoted && (c == ' ' || c == '\t')) {
				if (started) value.append(c);
			} else if (c == '\n') {
				return new String[0];
			} else {
				value.append(c);
				keep = value.length();
				started = true;
			}
		}
		// An unclosed quote makes the entry invalid.
		if (quoted) return new String[0];
		value.setLength(keep);
		return new String[]{key.toLowerCase(Locale.ROOT), value.toString()};
	}

	private static @NotNull String formatHeader(@NotNull String section, @Nullable String subsection)
	{
		if (subsection == null) return "[" + section + "]";
		// Backslashes and quotes are escaped the way parseHeader reads them back.
		return "[" + section + " \"" + subsection.replace("\\", "\\\\").replace("\"", "\\\"") + "\"]";
	}

	private static @NotNull String quote(@NotNull String value)
	{
		StringBuilder text = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
				case '\\' -> text.append("\\\\");
				case '"' -> text.append("\\\"");
				case '\n' -> text.append("\\n");
				case '\t' -> text.append("\\t");
				case '\b' -> text.append("\\b");
				default -> text.append(c);
			}
		}
		// Unquoted, leading or trailing whitespace would be dropped and # or ; would start a
		// comment, so "a;b" becomes "a;b" in quotes. An empty value is written bare, which reads
		// back as "".
		boolean needsQuotes = !value.isEmpty() && (Character.isWhitespace(value.charAt(0)) || Character.isWhitespace(value.charAt(value.length() - 1)))
			|| value.contains("#") || value.contains(";");
		return needsQuotes ? "\"" + text + "\"" : text.toString();
	}
}
