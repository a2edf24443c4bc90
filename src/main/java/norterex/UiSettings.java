package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Settings of the look of the user interface: the theme and whether it follows the system's light or dark mode.
 */
public final class UiSettings implements RepoContext {
	private final StringSetting theme;
	private final BooleanSetting followSystem;
	private final FileTableSettings fileSettings;
	private final SettingsStore store;

	public UiSettings(@NotNull SettingsStore store) {
		this.store = store;
		this.theme = new StringSetting("theme", "auto", store);
		this.followSystem = new BooleanSetting("followSystem", false, store);
		this.fileSettings = new FileTableSettings(store);
	}

	/** The theme: "auto", "light" or "dark". */
	@NotNull
	public String getTheme() {
		return theme.get();
	}

	public boolean isFollowSystem() {
		return followSystem.get();
	}

	@NotNull
	public FileTableSettings getFileSettings() {
		return fileSettings;
	}

	/** The fonts, colors and text styles the views draw with. */
	@NotNull
	public UiThread.Fonts getFonts() {
		return UiThread.getFonts();
	}

	@Override
	@NotNull
	public FontSettings getFontSettings() {
		return getFonts()::getDefault;
	}

	@Override
	@NotNull
	public Preferences getPreferences() {
		return Preferences.of(store);
	}

	@Override
	@NotNull
	public WindowBounds getWindowSettings() {
		return () -> store.getSection("windowBounds");
	}
}
