/*
 * Loads the application-wide preferences from preferences.yml and exposes them as typed setting
 * groups, each bound to its own section of the store inherited from SettingsBase. The private
 * constructor, reached through create, builds the groups in a fixed order and then records launch
 * bookkeeping: the last used version, the version upgraded from, the first-use times and a launch
 * counter, all written back to the store. The stack trace, usage statistics and master password
 * warning choices are held as nullable Booleans so that an unanswered choice differs from false.
 * Their setters update the field and the store together. Several getters build fresh setting
 * objects over the store on each call.
 */
package norterex;

import java.nio.file.Path;
import java.util.Random;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppSettings extends SettingsBase implements Settings, SettingsHolder,
															   DateFormats
{
	/**
	 * Read once when the class loads, from the license settings; when "disableBugReporting" is
	 * true, shouldPromptForBugReporting answers false for every instance.
	 */
	public static final boolean bugReportingEnabled = !LicenseSettings.getBoolean("disableBugReporting", false);
	/**
	 * Static, so creating the machine id is serialized across all AppSettings instances, not only
	 * within one object.
	 */
	private static final Object machineIdLock = new Object();
	private final SettingsRegistry settingsRegistry = new SettingsRegistry();
	private final ActionSettings actions;
	private final RepositoryPreferences logSettings;
	private final ComparePreviewSettings comparePreviewSettings;
	private final DateFormatSettings dateFormatSettings;
	private final DefaultViewSettings defaultViewSettings;
	private final GitExecutableConfig gitSettings;
	private final com.miratra.norterex.transport.ssh.SshClientSetting sshSettings;
	private final DeepGitSettings deepGitSettings;
	private final TextComponentSettings textComponentSettings;
	private final ListSettings listSettings;
	private final ProjectSettings projectSettings;
	private final UiSettings uiSettings;
	private final ThemeManager themeManager;
	private final VcsRecords vcsRecords;
	private final UpdateCheck updateCheck;
	private final UpdateCheck dgUpdateCheck;
	private final ProxySettings proxySettings;
	private final SpellCheckSettings spellCheckSettings;
	private final BooleanSetting sendStacktracesBeta;

	private final BooleanSetting askForMasterPasswordOnStartup;
	/**
	 * Defaults to true only when the store held no keys at all, as with a new settings file. The
	 * inherited store is already set when this initializer runs, because field initializers run
	 * after the super call.
	 */
	private final BooleanSetting showSetup = new BooleanSetting("showSetup", store.getKeys().isEmpty(),  store);
	/**
	 * The version the app was last upgraded from. It is kept in the store, so later launches of
	 * the same version still see it until the next upgrade replaces it.
	 */
	@Nullable
	private final String upgradedFromVersion;
	/**
	 * Milliseconds since the epoch at the first launch with this store; it is written back on each
	 * launch and never changes afterwards.
	 */
	private final long firstUsedTime;
	/**
	 * Like firstUsedTime, but set to the launch time again whenever the version changes.
	 */
	private final long firstUsedOrUpgradeTime;
	private final boolean upgraded;
	private final DateFormatProvider dateFormatProvider;
	private final BooleanSetting configureCredentialHelper;
	private final LicenseOptions licenseOptions = new LicenseOptions();

	/**
	 * Null means the user has not answered yet; sendStacktraces and sendUsageStats below follow
	 * the same rule.
	 */
	@Nullable
	private Boolean warnForMissingMasterPassword;
	@Nullable
	private Boolean sendStacktraces;
	@Nullable
	private Boolean sendUsageStats;
	/**
	 * Null until it is read from the store or generated by getOrCreateMachineId.
	 */
	@Nullable
	private String machineId;

	/**
	 * Settings live in preferences.yml inside dir; the remaining arguments pass straight to the
	 * constructor.
	 */
	public static AppSettings create(@NotNull final Path dir, final SettingsBackendFactory factory,
									 @NotNull final FileNode fileNode, final LicenseInfo licenseInfo,
									 @NotNull final SettingsCallback settingsCallback, @NotNull final Set changelogDismissedFiles)
	{
		return new AppSettings(dir.resolve("preferences.yml"), factory, fileNode, licenseInfo, settingsCallback, changelogDismissedFiles);
	}

	public static int getLaunchCount(final AppSettings settings)
	{
		return settings.store.getInt("launchCount", 0);
	}

	/**
	 * Whole days since first use, truncated. For example, 36 hours is 129,600,000 ms, and dividing
	 * by 86,400,000 gives 1.
	 */
	public static int daysSinceFirstUse(final AppSettings settings)
	{
		return (int) ((System.currentTimeMillis() - settings.firstUsedTime) / (24 * 60 * 60 * 1000L));
	}

	/**
	 * Order matters here. showSetup is settled before the ssh section so its value can be tested
	 * there, and dateFormatSettings must exist before dateFormatProvider is built from it. Each
	 * construction rewrites lastUsedVersion and both time stamps and adds one to launchCount.
	 */
	private AppSettings(final Path file, final SettingsBackendFactory factory,
						final FileNode fileNode, final LicenseInfo licenseInfo,
						final SettingsCallback settingsCallback, final Set changelogDismissedFiles)
	{
		super(file, factory, "settings.xml", changelogDismissedFiles);
		// Toggle the flag so the current value gets written to the store
		if (showSetup.get())
		{
			showSetup.set(false);
			showSetup.set(true);
		}
		// Runs before any section object below is created.
		SettingsHelper.initialize(store, fileNode);
		actions = new ActionSettings(store.getSection("actions"));
		logSettings = new RepositoryPreferences(store.getSection("logSettings"));
		comparePreviewSettings = new ComparePreviewSettings(store.getSection("comparePreviewSettings"));
		dateFormatSettings = new DateFormatSettings(store.getSection("dateFormat"));
		defaultViewSettings = new DefaultViewSettings(store.getSection("defaultViewSettings"));
		gitSettings = new GitExecutableConfig(store.getSection("git"));
		sshSettings = new com.miratra.norterex.transport.ssh.SshClientSetting(store.getSection("ssh"));
		// a new settings directory keeps the SSH client it starts on, which the default changes once the file exists
		if (showSetup.get())
		{
			sshSettings.setEnabled(sshSettings.isEnabled());
		}
		deepGitSettings = new DeepGitSettings(store.getSection("deepGit2"));
		textComponentSettings = new TextComponentSettings(store.getSection("globalTextComponentSettings"));
		listSettings = new ListSettings(store.getSection("listx"));
		projectSettings = new ProjectSettings(store.getSection("project"));
		uiSettings = new UiSettings(store.getSection("uiSettings"));
		themeManager = new ThemeManager(uiSettings, file.getParent());
		vcsRecords = new VcsRecords(store.getSection("vcsRecords"));
		updateCheck = new UpdateCheck(store.getSection("updateCheck"), NorteRexUpdate.PRODUCT);
		dgUpdateCheck = new UpdateCheck(store.getSection("updateCheckDg"), DeepGitUpdate.PRODUCT);
		proxySettings = ProxyFactory.create(store.getSection("proxy"), store, "proxyPassword", settingsCallback);

		final SettingsStore spellCheckStore = store.getSection("spellCheck");
		// The active dictionary is a string setting kept inside the same spellCheck section.
		spellCheckSettings = new SpellCheckSettings(spellCheckStore, licenseInfo, createSetting(spellCheckStore, "activeDictionary"));

		warnForMissingMasterPassword = SettingsHelper.getOptionalBoolean("warnForMissingMasterPassword", store);

		askForMasterPasswordOnStartup = new BooleanSetting("askForMasterPasswordOnStartup", false, store);
		sendStacktraces = SettingsHelper.getOptionalBoolean("sendStacktraces2", store);
		sendStacktracesBeta = new BooleanSetting("sendStacktracesBeta", false, store);
		sendUsageStats = SettingsHelper.getOptionalBoolean("sendUsageStats", store);
		// machineId is still null at this point, so a missing key leaves it null until
		// getOrCreateMachineId fills it.
		machineId = store.getString("machineId", machineId);
		configureCredentialHelper = new BooleanSetting("configureNorteRexAsCredentialHelper", false, store);

		// Read before it is overwritten, so the comparison below sees the previous launch's
		// version.
		final String lastUsedVersion = store.getString("lastUsedVersion", null);
		final String currentVersion = BuildInfo2.getInstance().getVersion();
		store.setString("lastUsedVersion", currentVersion);

		// A first launch, with no stored version, is not an upgrade. For example, a stored 19.1
		// with a current 19.2 gives true and records 19.1 as upgradedFromVersion.
		upgraded = lastUsedVersion != null && !currentVersion.equals(lastUsedVersion);
		if (upgraded)
			store.setString("upgradedFromVersion", lastUsedVersion);

		upgradedFromVersion = store.getString("upgradedFromVersion", null);

		final long currentTime = System.currentTimeMillis();
		// The current-time default only applies when nothing is stored; writing the value back
		// below keeps it fixed for later launches.
		firstUsedTime = store.getLong("firstUsedTime", currentTime);
		firstUsedOrUpgradeTime = upgraded
							   ? currentTime
							   : store.getLong("firstUsedOrUpgradeTime", currentTime);
		store.setLong("firstUsedTime", firstUsedTime);
		store.setLong("firstUsedOrUpgradeTime", firstUsedOrUpgradeTime);
		dateFormatProvider = DateFormatFactory.create(dateFormatSettings);

		// Counts constructions of this object; getLaunchCount reads it.
		store.setInt("launchCount", store.getInt("launchCount", 0) + 1);
		// The "hg" and "tempDirs" entries are dropped from the store on every launch.
		store.remove("hg");
		store.remove("tempDirs");
	}

	@Override
	public boolean isStacktraceSendingEnabled()
	{
		// && binds tighter than ||, so this is true if the user opted in, or if this is a
		// prerelease build with the beta flag set.
		return Boolean.TRUE.equals(sendStacktraces)
			   || BuildInfo2.getInstance().isPrerelease()
			   && sendStacktracesBeta.get();
	}

	@Override
	public String getMachineId()
	{
		return getOrCreateMachineId();
	}

	@NotNull
	@Override
	public DateFormatSettingsApi getDateFormatSettings()
	{
		return dateFormatSettings;
	}

	@NotNull
	@Override
	public DateFormatProvider getDateFormatProvider()
	{
		return dateFormatProvider;
	}

	/** Listens to changes of the settings under the key. */
	public void addListener(@NotNull final String key, @NotNull final SettingsListener listener)
	{
		settingsRegistry.addListener(key, listener);
	}

	public void removeListener(@NotNull final SettingsListener listener)
	{
		settingsRegistry.removeListener(listener);
	}

	@NotNull
	public SettingsRegistry getSettingsRegistry()
	{
		return settingsRegistry;
	}

	public GlobalStashSettingsProvider getActionsCallback()
	{
		// The lambda reads the stash settings from actions each time it is called, not when the
		// provider is created.
		return () -> actions.getGlobalStashSettings();
	}

	/**
	 * Holds the lock for the whole check and write, so two threads cannot create different ids.
	 * The id is written to the store on every call, including when it already existed.
	 */
	public String getOrCreateMachineId()
	{
		synchronized (machineIdLock)
		{
			if (machineId == null)
			{
				// Random hexadecimal id that identifies this installation
				machineId = Long.toHexString(Math.abs(new Random().nextLong()) % 0xFFFFFFFFL);
			}

			store.setString("machineId", machineId);
			return machineId;
		}
	}

	@NotNull
	public ActionSettings getActions()
	{
		return actions;
	}

	@NotNull
	public RepositoryPreferences getLogSettingsValue()
	{
		return logSettings;
	}

	/** The settings of the log graph. */
	@NotNull
	public RepositoryPreferences getGraphSettings()
	{
		// Returns the same object as getLogSettingsValue.
		return logSettings;
	}

	@NotNull
	public DateFormatSettings getDateFormat()
	{
		return dateFormatSettings;
	}

	@NotNull
	public DefaultViewSettings getDefaultViewSettingsValue()
	{
		return defaultViewSettings;
	}

	@NotNull
	public GitExecutableConfig getGitSettingsValue()
	{
		return gitSettings;
	}

	@NotNull
	public com.miratra.norterex.transport.ssh.SshClientSetting getSshSettingsValue()
	{
		return sshSettings;
	}

	@NotNull
	public DeepGitSettings getDeepGitSettingsValue()
	{
		return deepGitSettings;
	}

	@NotNull
	public ProjectSettings getProjectSettingsValue()
	{
		return projectSettings;
	}

	@NotNull
	public TextComponentSettings getTextComponentSettingsValue()
	{
		return textComponentSettings;
	}

	@NotNull
	public ListSettings getListSettingsValue()
	{
		return listSettings;
	}

	@NotNull
	public ComparePreviewSettings getComparePreviewSettingsValue()
	{
		return comparePreviewSettings;
	}

	@NotNull
	public VcsRecords getVcsRecordsValue()
	{
		return vcsRecords;
	}

	/** Whether the changes view of the working tree window shows its files as a tree. */
	@NotNull
	public BooleanSetting getChangesViewOptions()
	{
		// A new wrapper is built on each call; every wrapper reads and writes the same
		// "wt.changes.tree" key in the store.
		return new BooleanSetting("wt.changes.tree", false, store);
	}

	/** The filter text of the changes view of the working tree window. */
	@NotNull
	public StringSetting getChangesFilter()
	{
		return createSetting(store, "wt.changes.filter");
	}

	/** Whether the changes view of the working tree window wraps long lines. */
	@NotNull
	public BooleanSetting getTextOptions()
	{
		return new BooleanSetting("wt.changes.wrap", false, store);
	}

	/** How the working tree window refreshes its repositories. */
	@NotNull
	public Preferences getRefreshOptions()
	{
		return Preferences.of(store).getSection("wt.refresh");
	}

	/** The options of the working tree window's repository selection. */
	@NotNull
	public Preferences getSelectionOptions()
	{
		return Preferences.of(store).getSection("wt.selection");
	}

	@NotNull
	public UpdateCheck getUpdateCheckValue()
	{
		return updateCheck;
	}

	@NotNull
	public UpdateCheck getDgUpdateCheck()
	{
		// Copies the main update check's state into the second check on every call, so callers see
		// the current state of the main check.
		dgUpdateCheck.setState(updateCheck.getState());
		return dgUpdateCheck;
	}

	@NotNull
	public ProxySettings getProxySettingsValue()
	{
		return proxySettings;
	}

	@NotNull
	public UiSettings getUiSettingsValue()
	{
		return uiSettings;
	}

	@NotNull
	public ThemeManager getThemeManager()
	{
		return themeManager;
	}

	@NotNull
	public GeneralSettings getGeneralSettings()
	{
		// Built anew over the "general" section on each call, as are the dialog and GitLab
		// settings below.
		return new GeneralSettings(store.getSection("general"));
	}

	@NotNull
	public DialogSettings getDialogSettings()
	{
		return new DialogSettings(store.getSection("dialogs"));
	}

	@NotNull
	public GitLabListSettings getGitLab()
	{
		return new GitLabListSettings(store.getSection("gitlab"));
	}

	@NotNull
	public CommitOptions createView()
	{
		// Returns a live view: each CommitOptions getter reads the current settings at the time it
		// is called.
		return new AppSettingsView(this);
	}

	public boolean isUpgradedFromOldVersion()
	{
		// True when the recorded source version compares below 19.1, for example an upgrade from
		// 18.3. False when no upgrade was ever recorded.
		return upgradedFromVersion != null && Comparators.compareVersions(upgradedFromVersion, "19.1") < 0;
	}

	@Nullable
	public Boolean getSendStacktraces()
	{
		return sendStacktraces;
	}

	public void setSendStacktraces(final boolean sendStacktraces)
	{
		this.sendStacktraces = sendStacktraces;
		store.setBoolean("sendStacktraces2", sendStacktraces);
	}

	public boolean isSendUsageStats()
	{
		return Boolean.TRUE.equals(sendUsageStats);
	}

	@Nullable
	public Boolean getSendUsageStatsValue()
	{
		return sendUsageStats;
	}

	public void setSendUsageStatsValue(final boolean sendUsageStats)
	{
		this.sendUsageStats = sendUsageStats;
		store.setBoolean("sendUsageStats", sendUsageStats);
	}

	public SpellCheckSettings getSpellCheckSettingsValue()
	{
		return spellCheckSettings;
	}

	@Nullable
	public Boolean getWarnForMissingMasterPassword()
	{
		return warnForMissingMasterPassword;
	}

	public void setWarnForMissingMasterPassword(final boolean warnForMissingMasterPassword)
	{
		this.warnForMissingMasterPassword = warnForMissingMasterPassword;
		store.setBoolean("warnForMissingMasterPassword", warnForMissingMasterPassword);
	}

	public SettingsHolder asSettingsHolder()
	{
		return this;
	}

	public boolean shouldPromptForBugReporting()
	{
		// Prompts only while the stack trace choice is unanswered (null) and bug reporting is not
		// disabled.
		return bugReportingEnabled && sendStacktraces == null;
	}

	public boolean isAskForMasterPasswordOnStartup()
	{
		return askForMasterPasswordOnStartup.get();
	}

	public void setAskForMasterPasswordOnStartup(final boolean askForMasterPasswordOnStartup)
	{
		this.askForMasterPasswordOnStartup.set(askForMasterPasswordOnStartup);
	}


	public boolean isSendStacktracesBeta()
	{
		return sendStacktracesBeta.get();
	}

	public void setSendStacktracesBeta(final boolean sendStacktracesBeta)
	{
		this.sendStacktracesBeta.set(sendStacktracesBeta);
	}

	@Nullable
	public String getUpgradedFromVersion()
	{
		return upgradedFromVersion;
	}

	public long getFirstUsedTime()
	{
		return firstUsedTime;
	}

	public long getFirstUsedOrUpgradeTime()
	{
		return firstUsedOrUpgradeTime;
	}

	public boolean hasElapsedDays(final int elapsedDays, final boolean startFromFirstUse)
	{
		// The multiplication widens elapsedDays to long, so large day counts do not overflow int.
		// For example, 7 days adds 604,800,000 ms to the chosen start time.
		return System.currentTimeMillis() >= (startFromFirstUse
											  ? firstUsedTime
											  : firstUsedOrUpgradeTime) + elapsedDays * (24 * 60 * 60 * 1000L);
	}

	public boolean wasUpgraded()
	{
		return upgraded;
	}

	public boolean isShowSetup()
	{
		return showSetup.get();
	}

	public void setShowSetup(final boolean showSetup)
	{
		this.showSetup.set(showSetup);
	}

	public boolean isConfigureCredentialHelper()
	{
		return configureCredentialHelper.get();
	}

	public void setConfigureCredentialHelperValue(final boolean configureCredentialHelper)
	{
		this.configureCredentialHelper.set(configureCredentialHelper);
	}

	@NotNull
	public LicenseOptions getLicenseOptions()
	{
		return licenseOptions;
	}

	@Nullable
	public Boolean getSettingsMigrated()
	{
		// Three states: null when the key was never written, otherwise the stored boolean.
		return store.contains("settingsMigrated") ? store.getBoolean("settingsMigrated", false) : null;
	}

	public void setSettingsMigrated(final boolean settingsMigrated)
	{
		store.setBoolean("settingsMigrated", settingsMigrated);
	}

	public boolean isLicenseCheckPending()
	{
		return store.getBoolean("licenseCheckPending", false);
	}

	public void setLicenseCheckPending(final boolean licenseCheckPending)
	{
		store.setBoolean("licenseCheckPending", licenseCheckPending);
	}

	public boolean isLicenseDialogRequested()
	{
		return store.getBoolean("licenseDialogRequested", false);
	}

	public void setFirstStart(final boolean firstStart)
	{
		store.setBoolean("firstStart", firstStart);
	}

	public void setShowTips(final boolean showTips)
	{
		store.setBoolean("showTips", showTips);
	}
}
