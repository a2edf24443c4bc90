/*
 * Three reword modes, each keyed by a config string. Unlike the merge mode, fromValue never
 * throws: null and unknown values both give the default, as "entiremessage" does.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

enum AiRewordMode {
	NONE("none"),
	MARKER_ONLY("markerOnly"),
	ENTIRE_MESSAGE("entireMessage");

	static AiRewordMode fromValue(
			@Nullable String value,
			@NotNull AiRewordMode def) {
		for (var m : values()) {
			if (m.value.equals(value)) {
				return m;
			}
		}
		return def;
	}

	private final String value;

	AiRewordMode(@NotNull String value) {
		this.value = value;
	}
}
