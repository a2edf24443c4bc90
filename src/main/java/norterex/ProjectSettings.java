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
		final boolean preferLogWindowAuto = !prefs.contains("reopenLastUsedRepositories");
		reopenLastUsed = new BooleanSetting("reopenLastUsedRepositories", prefs.getInt("reopenLastUsedRepositories", 1) != 0, prefs);
		showWelcomeDialog = new BooleanSetting("showWelcomeDialog", true, prefs);
		// Without a stored "reopenLastUsedRepositories" value the log window is preferred by default
		final boolean preferLogWindow = prefs.getBoolean("preferLogWindow", preferLogWindowAuto);
		final String defaultWindowTypeValue = preferLogWindow ? "log" : "wt";
		defaultWindowType = new StringSetting("defaultWindowType", defaultWindowTypeValue, prefs);
		prefs.remove("preferLogWindow.auto");
	}

	public void adjustForRepository(@NotNull final Node repo)
	{
		initialized = true;
		if (getWindowType() == PanelKind2.standard && !repo.getType().supportsStandardWindow())
		{
			setWindowType(PanelKind2.log);
		}
	}

	@NotNull
	public PanelKind2 getWindowType()
	{
		Assertions.assertTrue(initialized);
		final String windowType = defaultWindowType.get();

		if ("std".equals(windowType))
		{
			return PanelKind2.standard;
		} else if ("log".equals(windowType))
		{
			return PanelKind2.log;
		} else
		{
			return PanelKind2.wt;
		}
	}

	public void setWindowType(@NotNull final PanelKind2 windowType)
	{
		final String windowTypeString = windowType == PanelKind2.standard ? "std" : windowType == PanelKind2.log ? "log" : "wt";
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
