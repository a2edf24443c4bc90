package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Settings of the text components of all windows, kept in their section of the settings.
 */
public final class TextComponentSettings implements GitHandle {
	private final SettingsStore store;

	public TextComponentSettings(@NotNull SettingsStore store) {
		this.store = store;
	}

	@NotNull
	public SettingsStore getStore() {
		return store;
	}

	/** These settings are the git setup the text components work with. */
	@NotNull
	public GitHandle getGitHandle() {
		return this;
	}
}
