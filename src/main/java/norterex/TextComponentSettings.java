package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Settings of the text components of all windows, kept in their section of the settings.
 */
public final class TextComponentSettings {
	private final SettingsStore store;

	public TextComponentSettings(@NotNull SettingsStore store) {
		this.store = store;
	}

	@NotNull
	public SettingsStore getStore() {
		return store;
	}
}
