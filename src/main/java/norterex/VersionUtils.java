/*
 * Parses version-like names into alternating number and text parts, compares them part by part,
 * and formats them back; findHighestVersion parses each name, keeps the greatest, and trims it.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Versions as lists of their numbers (Integer) and the text between them (String), e.g. 1.2.3 as [1, ".", 2, ".", 3].
 */
final class VersionUtils {
	private VersionUtils() {
	}

	/**
	 * The highest of the names that start with a number, cut after the element at {@code maxIndex}; null if none does.
	 */
	@Nullable
	static List findHighestVersion(@NotNull Collection names, int maxIndex) {
		List<Object> highest = null;
		for (Object name : names) {
			final List<Object> version = parse((String) name);
			if (version != null && (highest == null || compare(version, highest) > 0)) {
				highest = version;
			}
		}
		if (highest == null) {
			return null;
		}
		// Keeps maxIndex + 1 parts, e.g. maxIndex 2 turns [1, ".", 2, ".", 3] into [1, ".", 2]; a
		// shorter version is kept whole.
		return new ArrayList<>(highest.subList(0, Math.min(highest.size(), maxIndex + 1)));
	}

	@NotNull
	static String format(@NotNull List version) {
		final StringBuilder text = new StringBuilder();
		for (Object part : version) {
			text.append(part);
		}
		return text.toString();
	}

	@Nullable
	private static List<Object> parse(@NotNull String name) {
		if (name.isEmpty() || !Character.isDigit(name.charAt(0))) {
			return null;
		}
		final List<Object> parts = new ArrayList<>();
		int start = 0;
		while (start < name.length()) {
			final boolean digits = Character.isDigit(name.charAt(start));
			int end = start;
			// Extends the run while characters stay of the same kind, so "10b" splits into 10 and
			// "b".
			while (end < name.length() && Character.isDigit(name.charAt(end)) == digits) {
				end++;
			}
			final String part = name.substring(start, end);
			if (digits) {
				try {
					parts.add(Integer.parseInt(part));
				} catch (NumberFormatException e) {
					// A digit run too long for an int makes the whole name unparseable, so it is
					// skipped.
					return null;
				}
			} else {
				parts.add(part);
			}
			start = end;
		}
		return parts;
	}

	private static int compare(@NotNull List<Object> v1, @NotNull List<Object> v2) {
		for (int i = 0; i < Math.min(v1.size(), v2.size()); i++) {
			final Object p1 = v1.get(i);
			final Object p2 = v2.get(i);
			// Where one part is a number and the other text, the number ranks higher.
			final int result = p1 instanceof Integer i1 && p2 instanceof Integer i2 ? Integer.compare(i1, i2)
			                   : p1 instanceof Integer ? 1 : p2 instanceof Integer ? -1 : ((String) p1).compareTo((String) p2);
			if (result != 0) {
				return result;
			}
		}
		// With equal prefixes the longer list wins, so "2.0.1" ranks above "2.0".
		return Integer.compare(v1.size(), v2.size());
	}
}
