package norterex;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Compares path strings independent of case and separator.
 */
final class PathStrings {
	private PathStrings() {
	}

	@NotNull
	static String normalize(@NotNull String path) {
		return path.replace('\\', '/').toLowerCase(Locale.ROOT);
	}
}
