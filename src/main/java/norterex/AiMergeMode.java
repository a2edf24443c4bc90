/*
 * Three merge modes, each keyed by a config string. fromValue returns the matching mode and
 * returns the default only for null. It throws ConfigException for any other string, such as
 * "Merge", because matching is case-sensitive.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

enum AiMergeMode {
	MERGE("merge"),
	REPLACE("replace"),
	PREFIX_SELECTION("prefix-selection");

	static AiMergeMode fromValue(
			@Nullable String value,
			@NotNull AiMergeMode def) throws ConfigException {
		for (var m : values()) {
			if (m.value.equals(value)) {
				return m;
			}
		}
		if (value == null) {
			return def;
		}
		throw new ConfigException("Invalid mode '" + value + "'");
	}

	private final String value;

	AiMergeMode(@NotNull String value) {
		this.value = value;
	}
}
