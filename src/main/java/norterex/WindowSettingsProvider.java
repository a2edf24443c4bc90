/*
 * Supplies a window's settings options and its stored window preference string.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface WindowSettingsProvider
{
	@NotNull
	SettingsOptions getOptions();

	@NotNull
	StringSetting getWindowPreference();
}
