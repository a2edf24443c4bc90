/*
 * Wraps the "project" section of the settings store. It controls whether the last repositories are
 * reopened, whether a welcome dialog shows, and which window type opens by default. The window
 * type is stored as the string "std", "log" or "wt" and mapped to WindowType in both directions.
 * adjustForRepository must run before getWindowType, which asserts it. adjustForRepository also
 * replaces a standard window type with log when the repository type cannot show standard windows.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ProjectSettings
{
	private final BooleanSetting reopenLastUsed;
	private final BooleanSetting showWelcomeDialog;
	private final StringSetting defaultWindowType;
	private boolean initialized;

	public ProjectSettings(@NotNull final SettingsStore prefs)
	{
		// Checked before the setting below is created, to learn whether the key was ever stored.
		final boolean preferLogWindowAuto = !prefs.contains("reopenLastUsedRepositories");
		// Stored as an int: any non-zero value means true, and so does the default of 1 when the
		// key is absent.
		reopenLastUsed = new BooleanSetting("reopenLastUsedRepositories", prefs.getInt("reopenLastUsedRepositories", 1) != 0, prefs);
		showWelcomeDialog = new BooleanSetting("showWelcomeDialog", true, prefs);
		// Without a stored "reopenLastUsedRepositories" value the log window is preferred by default
		final boolean preferLogWindow = prefs.getBoolean("preferLogWindow", preferLogWindowAuto);
		// Becomes the default of defaultWindowType. For example, a fresh store gives
		// preferLogWindowAuto as true, and so "log".
		final String defaultWindowTypeValue = preferLogWindow ? "log" : "wt";
		defaultWindowType = new StringSetting("defaultWindowType", defaultWindowTypeValue, prefs);
		prefs.remove("preferLogWindow.auto");
	}

	public void adjustForRepository(@NotNull final Node repo)
	{
		// Set even when no change is needed, because getWindowType only checks that this method
		// ran.
		initialized = true;
		if (getWindowType() == WindowType.standard && !repo.getType().supportsStandardWindow())
		{
			setWindowType(WindowType.log);
		}
	}

	@NotNull
	public WindowType getWindowType()
	{
		Assertions.assertTrue(initialized);
		final String windowType = defaultWindowType.get();

		// Any other string, including an unexpected one, falls back to wt.
		if ("std".equals(windowType))
		{
			return WindowType.standard;
		} else if ("log".equals(windowType))
		{
			return WindowType.log;
		} else
		{
			return WindowType.wt;
		}
	}

	public void setWindowType(@NotNull final WindowType windowType)
	{
		// The inverse of the mapping in getWindowType, so a value written here reads back as the
		// same constant.
		final String windowTypeString = windowType == WindowType.standard ? "std" : windowType == WindowType.log ? "log" : "wt";
		defaultWindowType.set(windowTypeString);
	}

	public boolean isReopenLastUsed()
	{
		return reopenLastUsed.get();
	}

	public void setReopenLastUsed(final boolean value)
	{
		reopenLastUsed.set(value);
	}

	public boolean isShowWelcomeDialog()
	{
		return showWelcomeDialog.get();
	}

	public void setShowWelcomeDialog(final boolean value)
	{
		showWelcomeDialog.set(value);
	}
}
