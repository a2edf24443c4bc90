package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the application's system properties ({@code norterex.key}) and parses their values.
 */
public final class SystemProperties {
	private SystemProperties() {
	}

	public static boolean isEnabled(@NotNull String name, boolean defaultValue) {
		return LicenseSettings.getBoolean(name, defaultValue);
	}

	@Nullable
	public static String getString(@NotNull String name, @Nullable String defaultValue) {
		return LicenseSettings.getString(name, defaultValue);
	}

	/** The value as a boolean; the default if it is unset or neither true nor false. */
	@Nullable
	public static Boolean getBoolean(@Nullable String value, @Nullable Boolean defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		return switch (value.trim().toLowerCase()) {
			case "true" -> Boolean.TRUE;
			case "false" -> Boolean.FALSE;
			default -> defaultValue;
		};
	}
}
