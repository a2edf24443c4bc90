package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The configuration the windows read from the application: the options of the working tree and index rows of the
 * log and the settings of the windows.
 */
public final class AppConfig {
	@NotNull
	private final Preferences preferences;
	@NotNull
	private final MainWindowSettings windowSettings;

	/**
	 * Both arguments are kept as given; the getters read through them, so later changes to the
	 * preferences show up.
	 */
	public AppConfig (@NotNull Preferences preferences, @NotNull MainWindowSettings windowSettings) {
		this.preferences = preferences;
		this.windowSettings = windowSettings;
	}

	/** The log preferences that tell whether the working tree and index rows are kept or loaded on demand. */
	@NotNull
	public Preferences getWtIndexOptions () {
		// Returns the log preferences themselves, not a copy.
		return preferences.getGeneral ().getLogPreferences ();
	}

	/** The tools configured in the preferences. */
	@NotNull
	public ToolsRegistry getToolConfig () {
		// A new registry is built on every call, so nothing is shared between callers.
		return new ToolsRegistry (preferences);
	}

	/** Where the preferences and the state of the windows are stored. */
	@NotNull
	public SettingsStore getStorage () {
		return preferences.getStore ();
	}

	@NotNull
	public MainWindowSettings getWindowSettings () {
		return windowSettings;
	}
}
