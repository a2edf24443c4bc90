package com.miratra.norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Supplier;

import norterex.AbstractPurchaseUrls;
import norterex.ActionManager;
import norterex.ActionSettings;
import norterex.AdminRootResolver;
import norterex.AiPreferences;
import norterex.AppBootstrap;
import norterex.AppSettings;
import norterex.AppSettingsStore;
import norterex.BooleanFlag;
import norterex.Browser;
import norterex.BuildInfo2;
import norterex.CheckoutPolicy;
import norterex.CommandEnvironment;
import norterex.CommandRegistry;
import norterex.CommitOptions;
import norterex.CrashReporter;
import norterex.CredentialStore;
import norterex.DateFormatProvider;
import norterex.DateFormats;
import norterex.DateFormatSettingsApi;
import norterex.ErrorReporter;
import norterex.DialogContext;
import norterex.DialogSettings;
import norterex.DialogStateStore;
import norterex.ConfirmationSettings;
import norterex.Dialogs;
import norterex.DiffCache;
import norterex.DiffCaches;
import norterex.DisplaySettings;
import norterex.ExecutionSettings;
import norterex.FileStatus;
import norterex.FrameManager;
import norterex.FrameTitleSource;
import norterex.GeneralSettings;
import norterex.GitClient;
import norterex.GitException;
import norterex.GitRepoContext;
import norterex.GitRepository;
import norterex.GitSettings;
import norterex.GitSetupHook;
import norterex.GlobalStashSettingsProvider;
import norterex.HostingProviders;
import norterex.HostingSettings;
import norterex.IgnoreRule;
import norterex.IgnoreRules;
import norterex.JavaInfo;
import norterex.KeyBindings;
import norterex.LicenseDetails;
import norterex.LicenseInfo;
import norterex.LicenseSettings;
import norterex.LicenseSource;
import norterex.LicenseState;
import norterex.LicenseType;
import norterex.MainFrameController;
import norterex.ModelState;
import norterex.MonitorConfig;
import norterex.NavigationModel;
import norterex.Node;
import norterex.NotificationManager;
import norterex.Operations;
import norterex.OptionStore;
import norterex.WindowType;
import norterex.PasswordStore;
import norterex.PasswordStores;
import norterex.Preferences;
import norterex.PreferencesDialog;
import norterex.PreferencesLauncher;
import norterex.ProgressMode;
import norterex.ProgressTracker;
import norterex.ProjectSettings;
import norterex.ProviderSite;
import norterex.ProxySettings;
import norterex.MainWindowSettings;
import norterex.WindowSettings;
import norterex.RepoListener;
import norterex.RepoRef;
import norterex.RepoServices;
import norterex.RepositoryOpener;
import norterex.RepositoryPanel;
import norterex.RepositoryPreferences;
import norterex.RepositoryRegistry;
import norterex.ReviewLicenseChecker;
import norterex.SessionContext;
import norterex.SettingsBackendFactory;
import norterex.SettingsContext;
import norterex.SettingsRegistry;
import norterex.SettingsStore;
import norterex.StartMode;
import norterex.StartupPanel;
import norterex.StateTracker;
import norterex.StatusListener;
import norterex.ProgressJobQueue;
import norterex.TextComponentSettings;
import norterex.TextSettings;
import norterex.Tool;
import norterex.UiContext;
import norterex.UiSettings;
import norterex.UiThread;
import norterex.UpdaterCleanup;
import norterex.UsageStats;
import norterex.ViewType;
import norterex.WindowManager;
import norterex.WorkingTreeSettings;
import norterex.WorkspaceHistory;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The services of the running application, shared by all its windows.
 */
public final class AppContext implements Application, SettingsContext, ModelState, DateFormats {
    @NotNull
    private final LicenseInfo licenseInfo;
    @NotNull
    private final AppBootstrap app;
    @NotNull
    private final AppSettingsStore appSettings;
    @NotNull
    private final SessionContext session;
    @NotNull
    private final ActionManager actions;
    private final int instanceServerPort;
    @NotNull
    private final Map<String, String> shellEnvironment;
    @NotNull
    private final Executor executor;
    @Nullable
    private GitRepoContext gitSession;
    @NotNull
    private final MonitorConfig monitorConfig;
    private final boolean i18n;
    @NotNull
    private final CrashReporter crashReporter;
    @NotNull
    private final Display display;
    @Nullable
    private Boolean startupSuccess;
    /**
     * Keyed by the class that service() is asked with, not by the class of the instance. For
     * example, a WindowSettings is stored under MainWindowSettings.class. Guarded by the lock of
     * service().
     */
    @NotNull
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final Map<String, Runnable> views = new HashMap<>();
    /**
     * Copy-on-write, so a listener can be added while the listeners are being told of a request.
     */
    @NotNull
    private final List<Consumer<StartRequest>> openListeners = new CopyOnWriteArrayList<>();
    /**
     * Set by the set-up hook and null until it reports. Until then the configured Git is used.
     */
    @Nullable
    private Path gitExecutable;

    /**
     * Only stores its arguments. Every service is created when it is first asked for.
     */
    public AppContext(@NotNull LicenseInfo licenseInfo, @NotNull AppBootstrap app, @NotNull AppSettingsStore appSettings,
                      @NotNull SessionContext session, @NotNull ActionManager actions, int instanceServerPort,
                      @NotNull Map<String, String> shellEnvironment, @NotNull Executor executor, @NotNull MonitorConfig monitorConfig,
                      boolean i18n, @NotNull CrashReporter crashReporter, @NotNull Display display) {
        this.licenseInfo = licenseInfo;
        this.app = app;
        this.appSettings = appSettings;
        this.session = session;
        this.actions = actions;
        this.instanceServerPort = instanceServerPort;
        this.shellEnvironment = shellEnvironment;
        this.executor = executor;
        this.monitorConfig = monitorConfig;
        this.i18n = i18n;
        this.crashReporter = crashReporter;
        this.display = display;
    }

    @NotNull
    public LicenseInfo getLicense() {
        return licenseInfo;
    }

    @NotNull
    public LicenseInfo getLicenseInfo() {
        return licenseInfo;
    }

    @NotNull
    public LicenseSource getLicenseSource() {
        return app;
    }

    @NotNull
    public SessionContext getSessionContext() {
        return session;
    }

    @NotNull
    public AppSettings getSettings() {
        return session.getSettings();
    }

    /** The UI context of the window whose work the executor runs. */
    @NotNull
    public UiContext createUiContext(@NotNull ExecutionSettings executor) {
        return executor.getUiContext();
    }

    @NotNull
    public SettingsRegistry getSettingsRegistry() {
        return getSettings().getSettingsRegistry();
    }

    @NotNull
    public ActionSettings getActionSettings() {
        return getSettings().getActions();
    }

    @NotNull
    public Preferences getPreferences() {
        return session.getServices().getPreferences();
    }

    @NotNull
    public norterex.FrameSupport getFrameSupport() {
        return new norterex.FrameSupport(getPreferences());
    }

    /** The settings of how the log views show their commits. */
    @NotNull
    public norterex.ViewSettings getViewSettings() {
        return new norterex.LogViewSettings();
    }

    /** Which columns and details the log graph shows, kept in the log preferences. */
    @NotNull
    public norterex.DisplayOptions getDisplayOptions() {
        return new norterex.DisplayOptions(getPreferences().getLogPreferences());
    }

    @NotNull
    public norterex.GraphOptions getGraphOptions() {
        return new norterex.GraphOptions();
    }

    /** Opens repositories with the Git configuration and the preferences of the application. */
    @NotNull
    public norterex.RepositoryReader getCommandRunner() {
        return new norterex.RepositoryReader(getGitExecutable(), getPreferences());
    }

    /** The preferences where the flows of operations keep their options. */
    @NotNull
    public Preferences getOutput() {
        return getPreferences();
    }

    /** The preferences that the repository refresh reads. */
    @NotNull
    public Preferences getRefreshOptions() {
        return getPreferences();
    }

    @NotNull
    public RepositoryRegistry getRepositoryRegistry() {
        return session.getRepositoryRegistry();
    }

    @NotNull
    public RepositoryRegistry getRegistry() {
        return getRepositoryRegistry();
    }

    @NotNull
    public RepositoryRegistry getProjectModel() {
        return getRepositoryRegistry();
    }

    @NotNull
    public HostingProviders getHostingProviders() {
        return session.getHostingProviders();
    }

    @NotNull
    public CredentialStore getCredentialStore() {
        return session.getCredentialsStore();
    }

    @NotNull
    public UsageStats getUsageStats() {
        return session.getUsageStats();
    }

    @NotNull
    public ActionManager getActionManager() {
        return actions;
    }

    @NotNull
    public Executor getExecutor() {
        return executor;
    }

    @NotNull
    public norterex.ExecutionMonitor getExecutionMonitor() {
        return new norterex.ExecutionMonitor(executor);
    }

    @NotNull
    public Executor getScheduler() {
        return executor;
    }

    @NotNull
    public Executor getTaskRunner() {
        return executor;
    }

    @NotNull
    public MonitorConfig getMonitorSettings() {
        return monitorConfig;
    }

    @NotNull
    public MonitorConfig getWatchService() {
        return monitorConfig;
    }

    @NotNull
    public MonitorConfig getWorktreeSupport() {
        return monitorConfig;
    }

    @NotNull
    public WorkingTreeSettings getWorkingTreeSettings() {
        return service(WorkingTreeSettings.class, () -> new WorkingTreeSettings(this));
    }

    /** The environment variables read from the login shell, to be passed to the programs started. */
    @NotNull
    public Map<String, String> getEnvironment() {
        return shellEnvironment;
    }

    /** What the license server is told about the license when it checks it; empty without a license. */
    @NotNull
    public static Supplier<Map<String, String>> createLicenseInfoProvider(@NotNull LicenseSource licenseSource, @NotNull AppSettings settings,
                                                                          @NotNull UsageStats usageStats, boolean i18n, @NotNull Executor executor) {
        // Builds a new map on each get, in insertion order: type, key, licenseCount, machineIds,
        // i18n. A null key is sent as the text "null". Machine ids are joined with commas, and
        // none gives an empty value.
        return () -> {
            final Map<String, String> info = new LinkedHashMap<>();
            final LicenseDetails license = licenseSource.getLicense();
            if (license != null) {
                info.put("type", license.getType().name());
                info.put("key", String.valueOf(license.getKey()));
                info.put("licenseCount", String.valueOf(license.getLicenseCount()));
                info.put("machineIds", String.join(",", licenseSource.getMachineIds()));
                info.put("i18n", String.valueOf(i18n));
            }
            return info;
        };
    }

    /** What the license server is told about this system. */
    @NotNull
    public static Supplier<Map<String, String>> createSystemInfoProvider(@NotNull LicenseInfo licenseInfo, int instancePort, @Nullable String extra) {
        return () -> {
            final Map<String, String> info = new LinkedHashMap<>();
            // The OS name and version are joined by one space. "extra" is left out, not sent
            // empty, when it is null.
            info.put("os", LicenseSettings.osName + " " + LicenseSettings.osVersion);
            info.put("java", JavaInfo.getVersion());
            if (extra != null) {
                info.put("extra", extra);
            }
            return info;
        };
    }

    public void copy(@NotNull String text) {
        UiThread.copyToClipboard(text);
    }

    public void copyToClipboard(@NotNull String text) {
        copy(text);
    }

    public void setStartupSuccess(@Nullable Boolean startupSuccess) {
        this.startupSuccess = startupSuccess;
    }

    /** Writes the session's state on shutdown. */
    public void dispose() {
        // Saves the session before the pending jobs of the window queues are cancelled.
        session.save();
        // Read straight from the map, so shutdown doesn't create AI preferences only to save them.
        // They are saved only if something asked for them.
        final AiPreferences aiPreferences = (AiPreferences) services.get(AiPreferences.class);
        if (aiPreferences != null) {
            aiPreferences.save();
        }
        for (ProgressJobQueue queue : getTaskQueueRegistry().items) {
            queue.cancelPending();
        }
    }

    /** The service of the type, created on first use and shared from then on. */
    @NotNull
    private synchronized <T> T service(@NotNull Class<T> type, @NotNull Supplier<T> factory) {
        // Looks up and stores by hand rather than with computeIfAbsent, because factories call
        // service() for other types, and a HashMap changed inside computeIfAbsent's function
        // throws ConcurrentModificationException. The lock is reentrant, so those nested calls are
        // allowed. A factory must not wait on another thread that calls service(), since that
        // thread would block on this lock. A factory that returns null is run again on every call.
        Object service = services.get(type);
        if (service == null) {
            service = factory.get();
            services.put(type, service);
        }
        return type.cast(service);
    }

    @NotNull
    public MainWindowSettings getWindowSettings() {
        // Stored under MainWindowSettings.class, backed by the "mainWindow" section of the store.
        return service(MainWindowSettings.class, () -> new WindowSettings(getSettings().getStore().getSection("mainWindow")));
    }

    @NotNull
    public PreferencesLauncher getPreferencesContext() {
        // Created under the service lock and itself calls service() for the window settings and AI
        // preferences, which the reentrant lock allows.
        return service(PreferencesLauncher.class, () -> PreferencesDialog.launcher(getSettings(), getWindowSettings(), getFeatures(), getAiPreferences(), getHostingProviders(), getExecutor(), getScope()));
    }

    /** The command every window offers besides its own: opening the preferences. */
    @NotNull
    public norterex.Command getCommonCommands() {
        return norterex.PreferencesAction.createAction(getPreferencesContext(), getScope());
    }

    /** Opens the preferences, on the page of the main window when asked for. */
    public void showPreferences(boolean mainWindowPage, @NotNull UiContext uiContext) {
        // Passes no page when the main window page isn't asked for.
        getPreferencesContext().open(mainWindowPage ? PreferencesDialog.MAIN_WINDOW_PAGE : null, uiContext);
    }

    /** The context of dialogs that belong to no window in particular. */
    @NotNull
    public UiContext getScope() {
        return UiThread.getInstance().getContext();
    }

    @NotNull
    public Display getDisplay() {
        return display;
    }

    @NotNull
    public AiPreferences getAiPreferences() {
        // Kept in the settings directory of the license. dispose saves them only if they were
        // created.
        return service(AiPreferences.class, () -> AiPreferences.create(licenseInfo.getSettingsDir(), SettingsBackendFactory.DEFAULT, new HashSet<>()));
    }

    @NotNull
    public AiSettings getAiSettings() {
        return service(AiSettings.class, () -> new AiSettings(getAiPreferences()));
    }

    /** Whether the AI features are on, for all repositories or only those set up one by one. */
    public static final class AiSettings {
        @NotNull
        private final AiPreferences preferences;

        AiSettings(@NotNull AiPreferences preferences) {
            this.preferences = preferences;
        }

        public boolean isDisabled() {
            return preferences.isDisabled();
        }

        public boolean isGloballyEnabled() {
            return preferences.isPreferGlobalConfiguration();
        }
    }

    @NotNull
    public AiPreferences getAiFeature() {
        return getAiPreferences();
    }

    @NotNull
    public RepositoryPreferences getRepositoryPreferences() {
        return getSettings().getLogSettingsValue();
    }

    @NotNull
    public norterex.RepositoryLogContext getRepositoryContext(@NotNull norterex.RepoRef repository) {
        return new norterex.RepositoryLogContext(getSettingsStore().getSection("log.roots"), repository);
    }

    @NotNull
    public norterex.TabSettings getTabSettings() {
        return service(norterex.TabSettings.class, () -> new norterex.TabSettings(getPreferences().getSection("tabs")));
    }

    @NotNull
    public UiSettings getUiSettings() {
        return getSettings().getUiSettingsValue();
    }

    @NotNull
    public norterex.FileTableSettings getFileTableSettings() {
        return getUiSettings().getFileSettings();
    }

    @NotNull
    public norterex.IntegrationRegistry getIntegrations() {
        return new norterex.IntegrationRegistry(getHostingProviders(), getCredentialStore());
    }

    @NotNull
    public norterex.Bugtrackers getIssueTracker() {
        return session.getBugtrackers();
    }

    /** The commit message templates of a window's repositories. */
    @NotNull
    public norterex.MessageTemplates getTemplateManager() {
        return new norterex.MessageTemplates(getCommitSettings());
    }

    /** The look of the user interface: its theme and fonts. */
    @NotNull
    public UiSettings getAppearance() {
        return getUiSettings();
    }

    /** The tools configured in the preferences. */
    @NotNull
    public norterex.ToolsRegistry getToolsRegistry() {
        return new norterex.ToolsRegistry(getPreferences());
    }

    /** The external tools the log window offers: the tools configured in the preferences. */
    @NotNull
    public norterex.ToolsRegistry getExternalTools() {
        return getToolsRegistry();
    }

    /** The configuration the windows read. */
    @NotNull
    public norterex.AppConfig getConfig() {
        return new norterex.AppConfig(getPreferences(), getWindowSettings());
    }

    /** The bug trackers whose ids are shown as links in commit messages. */
    @NotNull
    public norterex.Bugtrackers getLinkSettings() {
        return getIssueTracker();
    }

    @NotNull
    public Preferences getIssueSettings() {
        return getPreferences().getSection("issues");
    }

    @NotNull
    public norterex.FilterSettings getHistoryProvider() {
        return new norterex.FilterSettings(getPreferences());
    }

    @NotNull
    public norterex.DiffSettings getDiffSettings() {
        // The first four settings are left null; only inner changes are read, and they default to
        // on.
        return new norterex.DiffSettings(null, null, null, null, getPreferences().getBoolean("diff.innerChanges", true));
    }

    @NotNull
    public GitSettings getGitSettings() {
        return getSettings().getGitSettingsValue();
    }

    @NotNull
    public com.miratra.norterex.transport.ssh.SshClientSetting getSshSettings() {
        return getSettings().getSshSettingsValue();
    }

    @NotNull
    public DateFormats getDateFormats() {
        return getSettings();
    }

    @NotNull
    public DialogSettings getDialogSettings() {
        return service(DialogSettings.class, () -> new DialogSettings(getSettingsStore().getSection("dialogs")));
    }

    @NotNull
    public SettingsStore getSettingsStore() {
        return getSettings().getStore();
    }

    @NotNull
    public OptionStore getOptionStore() {
        return getSettingsStore();
    }

    /** Where listeners learn of changed preferences, by key. */
    @NotNull
    public AppSettings getSettingsListeners() {
        return getSettings();
    }

    @NotNull
    public AppSettings getPreferencesBus() {
        return getSettings();
    }

    @NotNull
    public NavigationModel getNavigationModel() {
        return service(NavigationModel.class, NavigationModel::new);
    }

    @NotNull
    public Clipboard getClipboard() {
        // SWT lets only the display's thread create a Clipboard, so the first call must come from
        // the UI thread.
        return service(Clipboard.class, () -> new Clipboard(display));
    }

    /** Where other parts (the instance server, the dock menu) ask to open something; handled by the open listeners. */
    @NotNull
    public RepoServices getRepoServices() {
        return service(RepoServices.class, () -> new RepoServices() {
            @Override
            public void open(@NotNull StartRequest request) {
                final String path = request.getPath();
                // Short-circuits, so openSpecial never sees a null path or wt mode. Whenever
                // openSpecial returns false, the path is opened as a repository, as a log only in
                // log mode.
                if (path == null || request.getMode() == StartMode.wt || !getWindowManager().openSpecial(path, request)) {
                    getWindowManager().openRepository(path, request.getMode() == StartMode.log);
                }
                // Every request reaches the listeners on the UI thread, whether or not it opened
                // anything. The list is copy-on-write, so listeners added meanwhile don't disturb
                // the loop.
                UiThread.asyncExec(() -> {
                    for (Consumer<StartRequest> listener : openListeners) {
                        listener.accept(request);
                    }
                });
            }

            @Override
            public void addOpenListener(@NotNull Consumer<StartRequest> listener) {
                openListeners.add(listener);
            }
        });
    }

    @NotNull
    public RepositoryOpener getRepositoryOpener() {
        return service(RepositoryOpener.class, () -> new MainFrameController(this));
    }

    @NotNull
    public norterex.RepositoryDirectoryOpener getOpener() {
        return new norterex.RepositoryDirectoryOpener(getRepositoryRegistry(), getRepositoryOpener(), this);
    }

    @NotNull
    public norterex.RepositoryCloner getFallbackOpener() {
        return new norterex.RepositoryCloner(createGitClient(false, null), getOpener(), getScope(), getPreferences(), getHostingProviders(), getSettings());
    }

    /** The views that the user can navigate to, by their id. */
    @NotNull
    public Map<String, Runnable> getViewRegistry() {
        return views;
    }

    @NotNull
    public WindowManager getViewManager() {
        return getWindowManager();
    }

    @NotNull
    public WindowManager getWindowManager() {
        return service(WindowManager.class, () -> new WindowManager() {
            @Override
            public boolean openSpecial(@NotNull String path, @NotNull StartRequest request) {
                // Every mode other than log, and log with an anchor commit, opens a file view.
                // Each StartMode that reaches here needs a ViewType of the same name, since
                // ViewType.valueOf throws IllegalArgumentException otherwise. open() never passes
                // wt.
                if (request.getMode() != StartMode.log || request.getAnchorCommit() != null) {
                    final ViewType type = ViewType.valueOf(request.getMode().name());
                    // a blame or DeepGit view that can't be opened says why; its file is no repository to open instead
                    return ((MainFrameController) getRepositoryOpener()).openFileView(path, new FileViewOptions(type, request.getAnchorCommit()))
                            || type == ViewType.blame || type == ViewType.deepGit;
                }
                // A plain log request for a directory opens it as a log here. A file or a missing
                // path returns false, so the caller opens it as a repository instead. Paths.get
                // throws InvalidPathException for a path the file system can't parse.
                if (!Files.isDirectory(Paths.get(path))) {
                    return false;
                }
                openRepository(path, true);
                return true;
            }

            @Override
            public void openRepository(@Nullable String path, boolean showLog) {
                // A null kind when no log is asked for.
                final WindowType kind = showLog ? WindowType.log : null;
                UiThread.asyncExec(() -> {
                    // A null path loads a group of repositories instead of one.
                    if (path == null) {
                        getRepositoryOpener().loadGroup(kind, false);
                    } else {
                        ((MainFrameController) getRepositoryOpener()).addFromPath(Paths.get(path).toAbsolutePath(), kind, null);
                    }
                });
            }

            @Override
            public void activate() {
                // SWT allows shell access only on the UI thread, and getShells throws SWTException
                // from any other. Each window is restored and raised in turn.
                for (Shell shell : display.getShells()) {
                    shell.setMinimized(false);
                    shell.forceActive();
                }
            }

            @Override
            public boolean closeAll() {
                // Stops at the first shell that is still open after close, so one window that
                // stays open leaves the later ones untouched. The ones closed before it stay
                // closed. With no shells at all this returns true.
                for (Shell shell : display.getShells()) {
                    try {
                        shell.close();
                    } catch (SWTException e) {
                        // disposed with a window closed before it, or its native window destroyed from outside: nothing is left to close
                        continue;
                    }
                    if (!shell.isDisposed()) {
                        return false;
                    }
                }
                return true;
            }

            @NotNull
            @Override
            public Preferences getCloseConfirmer() {
                return getPreferences();
            }
        });
    }

    /** The window in front, or the first one open. */
    @Nullable
    public Shell getMainFrame() {
        return UiThread.call(() -> {
            // Runs through UiThread.call since only the UI thread may read the shells. The active
            // window wins over the first in the display's list.
            final Shell active = display.getActiveShell();
            if (active != null) {
                return active;
            }
            final Shell[] shells = display.getShells();
            return shells.length > 0 ? shells[0] : null;
        }, null);
    }

    @NotNull
    public Display getMainWindow() {
        return display;
    }

    /** Closes the windows and ends the application when the tray menu asks to exit. */
    @NotNull
    public Runnable getTrayHandler() {
        return () -> {
            // The program ends only when every window closed. One window that stays open keeps it
            // running.
            if (getWindowManager().closeAll()) {
                norterex.ShutdownHelper.shutdown();
            }
        };
    }

    /** Tells the user when the license is no longer valid. */
    @NotNull
    public Consumer<LicenseState> getLicenseUiHandler() {
        return state -> {
            if (state.isInvalid()) {
                final String message = switch (state) {
                    case MISSING -> "No license is registered.";
                    case EXPIRED -> "The license has expired.";
                    case VERSION_EXPIRED -> "The license does not cover this version.";
                    case ON_PREMISE -> "The on-premise license could not be confirmed.";
                    default -> "The license is not valid.";
                };
                UiThread.asyncExec(() -> Dialogs.showWarning("sgLicenseState", "License", message, null, false, UiThread.getInstance().getContext()));
            }
        };
    }

    /** Learns which Git the set-up found. */
    @NotNull
    public GitSetupHook getGitSetupHook() {
        // The version passed in is not kept.
        return (gitPath, version) -> gitExecutable = gitPath;
    }

    /** The Git that the set-up found, else the one configured. */
    @Nullable
    public Path getGitExecutable() {
        // Null when the set-up hasn't reported and nothing is configured.
        return gitExecutable != null ? gitExecutable : getGitSettings().getExecutable();
    }

    @NotNull
    public GitClient createGitClient(boolean verbose, @Nullable UiContext uiContext) {
        // A new client on each call, without progress output.
        return new GitClient(getGitExecutable(), executor, new norterex.TransportEnvironment(this, GitClient.getRepoConfig(getGitExecutable()), uiContext), ProgressMode.NONE, verbose);
    }

    @NotNull
    public GitClient findGitExecutable(boolean verbose, @Nullable UiContext uiContext) {
        return createGitClient(verbose, uiContext);
    }

    /** The Git context of commands that run outside of a repository; {@code forceNew} sets up a fresh one. */
    @NotNull
    public synchronized GitRepoContext getSession(boolean forceNew, @NotNull UiContext uiContext) {
        // forceNew replaces the cached context without any call on the previous one. Synchronized
        // so that concurrent callers share one context.
        if (forceNew || gitSession == null) {
            gitSession = new GitRepoContext(createGitClient(false, uiContext));
        }
        return gitSession;
    }

    /** The Git session of commands outside of repositories; releasing it drops it so that the next command sets up a fresh one. */
    @NotNull
    public synchronized norterex.GitSessionState getState() {
        // The session is captured as it is now and may be null. The release clears the field under
        // the same lock even if getSession has replaced the session since, so it drops the newer
        // one too.
        return new norterex.GitSessionState(gitSession, () -> {
            synchronized (this) {
                gitSession = null;
            }
        });
    }

    /** The host of the actions of a working tree window, running them on the window's task queue. */
    @NotNull
    public norterex.RepositoryActionHost createActionHost(@NotNull norterex.RefreshSink loaders, @NotNull CommandEnvironment environment,
                                                 @NotNull norterex.ResetAction resetAction, @NotNull norterex.DialogFactory dialogs,
                                                 @NotNull ExecutionSettings execution, @NotNull UiContext uiContext) {
        return norterex.WorkingTreeActionHost.create(this, loaders, environment, uiContext);
    }

    /** The host of the actions of a log window; they show their dialogs in the window's UI. */
    @NotNull
    public norterex.ActionHost createActionHost(@NotNull norterex.RefreshSink loaders, @NotNull CommandEnvironment environment,
                                                @NotNull norterex.ResetAction resetAction, @NotNull norterex.DialogFactory dialogs,
                                                @NotNull norterex.UiExecutor execution, @NotNull UiContext uiContext) {
        // Captures the log window's UI context, so the sessions its actions open show their
        // prompts there.
        final norterex.CompletionCallback sessions = new norterex.CompletionCallback() {
            @NotNull
            @Override
            public UiContext getProjectConfig() {
                return uiContext;
            }

            @NotNull
            @Override
            public GitRepoContext getSession(boolean forceNew) {
                return AppContext.this.getSession(forceNew, uiContext);
            }

            @NotNull
            @Override
            public LicenseInfo getState() {
                return getLicenseInfo();
            }
        };
        return new norterex.ActionHost(sessions, this, execution, uiContext);
    }

    @NotNull
    public GitRepoContext create(boolean forceNew, @NotNull UiContext uiContext) {
        return getSession(forceNew, uiContext);
    }

    @NotNull
    public GitRepoContext getGitClient(boolean forceNew, @NotNull UiContext uiContext) {
        return getSession(forceNew, uiContext);
    }

    /** Opens the repository for commands; background ones run with the given lower priority. */
    @NotNull
    public GitRepository openRepository(@NotNull RepoRef repo, int priority, boolean background, @Nullable UiContext uiContext) {
        return new CommandEnvironment(this, background, uiContext).createPrioritizedClientEnvironment(repo, priority);
    }

    @NotNull
    public GitRepository getRepository(@NotNull RepoRef repo, int priority, boolean background, @Nullable UiContext uiContext) {
        return openRepository(repo, priority, background, uiContext);
    }

    /** The Git client whose version the operations check. */
    @NotNull
    public GitClient getVersionOperations() {
        return createGitClient(false, null);
    }

    /** Creates the Git client that tells the version of Git. */
    @NotNull
    public Supplier<GitClient> createVersionOperations() {
        return () -> createGitClient(false, null);
    }

    /** Opens a file or directory another process passed in the repository holding it. */
    @NotNull
    public Consumer<Path> getFileHandler() {
        // Opens the repository holding the path, without asking for a log.
        return path -> getWindowManager().openRepository(path.toString(), false);
    }

    @NotNull
    public Consumer<List<Path>> getToolLauncher() {
        return paths -> {
            final ArgumentQueue tools = new ArgumentQueue();
            tools.setArguments(paths.stream().map(Path::toString).toList());
            tools.run(getSessionContext());
        };
    }

    /** Where the reset dialog keeps the reset mode chosen last. */
    @NotNull
    public Preferences getAttributesOperations() {
        return getPreferences();
    }

    /** Reloads the status of a repository or submodule directory. */
    @NotNull
    public Consumer<Path> getStatusRefresher() {
        return getRefreshTrigger();
    }

    /** Where work started from a dialog runs off the UI thread. */
    @NotNull
    public Executor getCommandExecutor() {
        return getExecutor();
    }

    @NotNull
    public ConfirmationSettings getConfirmationSettings() {
        return new ConfirmationSettings(getPreferences());
    }

    @NotNull
    public DialogContext getDialogStateManager() {
        return getClientInfo().get();
    }

    @NotNull
    public Consumer<Path> getRefreshTrigger() {
        // Binds the shared repository manager when this is called.
        return getRepositoryManager()::refresh;
    }

    @NotNull
    public RepoListener.Repositories getRepositoryManager() {
        return service(RepoListener.Repositories.class, () -> directory -> getRepositoryRegistry().refresh(directory));
    }

    @NotNull
    public StatusListener.Statuses getStatusManager() {
        return service(StatusListener.Statuses.class, () -> path -> getRepositoryRegistry().refresh(path));
    }

    @NotNull
    public StatusListener.Statuses getStatusSupport() {
        return getStatusManager();
    }

    @NotNull
    public HostingProviders getHostingSupport() {
        return getHostingProviders();
    }

    @NotNull
    public UpdateModel getUpdateModel() {
        return service(UpdateModel.class, UpdateModel::new);
    }

    /** The updates downloaded and waiting in the updater directory to be installed. */
    public static final class UpdateModel {
        @NotNull
        public Collection<Path> getPendingUpdates() {
            // Listed afresh on each call, regular files only and not recursing. Files.list gives
            // no particular order.
            final List<Path> updates = new ArrayList<>();
            final Path dir = UpdaterCleanup.getUpdaterDir();
            if (UpdaterCleanup.isUpdaterDirPresent(dir)) {
                try (var files = Files.list(dir)) {
                    files.filter(Files::isRegularFile).forEach(updates::add);
                } catch (java.io.IOException ignored) {
                    // nothing pending that can be read
                }
            }
            return updates;
        }
    }

    @NotNull
    public CommandRegistry getCommandRegistry() {
        return service(CommandRegistry.class, CommandRegistry::new);
    }

    @NotNull
    public CommandRegistry getCommands() {
        return getCommandRegistry();
    }

    @NotNull
    public Dialogs getDialogs() {
        return Dialogs.getDefault();
    }

    @NotNull
    public StateTracker getStateTracker() {
        return service(StateTracker.class, StateTracker::new);
    }

    @NotNull
    public KeyBindings getKeyBindings() {
        return service(KeyBindings.class, KeyBindings::new);
    }

    /** Where the windows bind their commands to keys. */
    @NotNull
    public KeyBindings getListeners() {
        return getKeyBindings();
    }

    @NotNull
    public ProgressTracker getProgressTracker() {
        return service(ProgressTracker.class, () -> new ProgressTracker(getSettings().getProxySettingsValue(), null));
    }

    @NotNull
    public CommitOptions getCommitOptions() {
        return getSettings().createView();
    }

    /** The configured hosting providers that are accounts of a hosting site. */
    @NotNull
    public HostingSettings getHostingSettings() {
        return getHostingProviders().getSettings();
    }

    /** The edition the license grants: none without a license that passes its check. */
    @NotNull
    public Node getFeatures() {
        return () -> {
            final LicenseDetails license = getLicenseSource().getLicense();
            // Read on every call, so a license that changes or stops passing its check changes the
            // edition at once. Professional and evaluation licenses are commercial; every other
            // type is non-commercial.
            if (license == null || getLicenseSource().getLicenseState() != LicenseState.VALID) {
                return Node.Edition.NONE;
            }
            return license.getType() == LicenseType.professional || license.getType() == LicenseType.evaluation
                   ? Node.Edition.COMMERCIAL : Node.Edition.NON_COMMERCIAL;
        };
    }

    @NotNull
    public Node getEditionType() {
        return getFeatures();
    }

    /** The code reviews need a license that passes its check and grants them. */
    @NotNull
    public ReviewLicenseChecker getReviewSettings() {
        return () -> {
            final LicenseDetails license = getLicenseSource().getLicense();
            // All three must hold: a license, a VALID state, and reviews granted.
            return license != null && getLicenseSource().getLicenseState() == LicenseState.VALID && license.getReview();
        };
    }

    /** The license the windows name; an expired on-premise license stops the program at once, as its check does. */
    @NotNull
    public FrameTitleSource getFrameTitleSource() {
        return service(FrameTitleSource.class, () -> new FrameTitleSource() {
            @NotNull
            @Override
            public AbstractPurchaseUrls getPurchaseUrls() {
                // this is the anonymous FrameTitleSource, not the AppContext.
                return new PurchaseUrls(this, i18n);
            }

            @Nullable
            @Override
            public String getLicenseKey() {
                final LicenseDetails license = getLicenseSource().getLicense();
                return license != null ? license.getKey() : null;
            }

            @NotNull
            @Override
            public OnPremiseLicense getOnPremiseLicense() {
                return now -> {
                    final LicenseDetails license = getLicenseSource().getLicense();
                    final Date validity = license != null ? license.getValidity() : null;
                    // Gives 0L only for an on-premise license with a known validity that now is
                    // past, and null otherwise. A now equal to the validity gives null, since
                    // Date.after is strict.
                    return getLicenseSource().isOnPremise() && validity != null && now.after(validity) ? 0L : null;
                };
            }
        });
    }

    /** Opens logs in windows of their own. */
    @NotNull
    public norterex.FrameOpener getLogService() {
        // The cast relies on the shared opener, a MainFrameController, being a FrameOpener; it
        // throws ClassCastException otherwise. The casts in the window manager rely on the same
        // instance.
        return (norterex.FrameOpener) getRepositoryOpener();
    }

    @NotNull
    public norterex.AboutDialog getBrowser() {
        return new norterex.AboutDialog();
    }

    @NotNull
    public SettingsContext getSupportContext() {
        return this;
    }

    @NotNull
    public ModelState getModelState() {
        return this;
    }

    /** The repositories known to the application. */
    @NotNull
    public RepositoryRegistry getRepositoryList() {
        return getRepositoryRegistry();
    }

    /** The root directories of the known repositories. */
    @NotNull
    public Set<Path> getRecentPaths() {
        // Keeps the registry's order and drops a root that appears twice.
        final Set<Path> paths = new LinkedHashSet<>();
        for (FileStatus repository : getRepositoryRegistry().getRepositories()) {
            paths.add(repository.getRootPath());
        }
        return paths;
    }

    @NotNull
    public DisplaySettings getDisplaySettings() {
        return service(DisplaySettings.class, () -> new DisplaySettings() {
            @Override
            public @NotNull java.text.DateFormat getFormat() {
                // Asks for the format each time, so a changed date format shows at once.
                return getSettings().getDateFormatSettings().getFormat();
            }
        });
    }

    @NotNull
    public TextSettings getTextSettings() {
        return service(TextSettings.class, () -> new TextSettings() {
        });
    }

    @NotNull
    public DiffCache getDiffCache() {
        return service(DiffCache.class, () -> new DiffCache() {
        });
    }

    @NotNull
    public DiffCaches getDiffCaches() {
        return service(DiffCaches.class, DiffCaches::new);
    }

    @NotNull
    public UsageTracker getUsageTracker() {
        return service(UsageTracker.class, () -> new UsageTracker(getUsageStats()));
    }

    /** The environment the Git commands of a window run in, in the background or with the window's UI. */
    @NotNull
    public CommandEnvironment createSession(boolean background, @Nullable UiContext uiContext) {
        return new CommandEnvironment(this, background, uiContext);
    }

    /** The family of the operating system the program runs on. */
    @NotNull
    public norterex.OsFamily getPlatform() {
        // Checked in this order: Windows, macOS, Linux, and anything else as other.
        if (norterex.OsUtil.isWindows()) {
            return norterex.OsFamily.windows;
        }
        if (norterex.OsUtil.isMac()) {
            return norterex.OsFamily.osx;
        }
        return norterex.OsUtil.isLinux() ? norterex.OsFamily.linux : norterex.OsFamily.other;
    }

    @NotNull
    public UsageTracker getTracker() {
        return getUsageTracker();
    }

    @NotNull
    public UsageTracker getUsageStatistics() {
        return getUsageTracker();
    }

    /** Counts how often the user invokes the actions and windows. */
    public static final class UsageTracker {
        @NotNull
        private final UsageStats stats;

        UsageTracker(@NotNull UsageStats stats) {
            this.stats = stats;
        }

        public void track(@NotNull String name) {
            stats.recordInvocation(name);
        }

        @NotNull
        public UsageStats getStats() {
            return stats;
        }

        public void count(@NotNull String name) {
            track(name);
        }
    }

    /** This context itself: it is where the services are found. */
    @NotNull
    public AppContext getServices() {
        return this;
    }

    @Override
    @NotNull
    public AppContext getContext() {
        return this;
    }

    /** The queue of the UI thread, which runs what touches the windows. */
    @NotNull
    public UiThread getQueue() {
        return UiThread.getInstance();
    }

    @NotNull
    public AppContext getJobManager() {
        return this;
    }

    @NotNull
    @Override
    public DateFormatSettingsApi getDateFormatSettings() {
        return getSettings().getDateFormatSettings();
    }

    /** Where the refreshes of the windows report the errors they run into. */
    @NotNull
    public ErrorReporter getRefreshSettings() {
        return service(ErrorReporter.class, () -> new ErrorReporter(getScope()));
    }

    /** The store the working tree window resolves its remembered repository selection with. */
    @NotNull
    public RepositoryRegistry getSelectionStore() {
        return getRepositoryRegistry();
    }

    /** Finds the Git directory of the repository at or above a directory. */
    @NotNull
    public AdminRootResolver getAdminRoots() {
        return root -> {
            // Walks up to the nearest .git. Files.exists also accepts a .git file, not only a
            // directory. A relative start stops at its first name: "a/b" checks a/b/.git, then
            // a/.git, then gives null. A null start gives null at once.
            for (Path dir = root; dir != null; dir = dir.getParent()) {
                final Path gitDir = dir.resolve(".git");
                if (Files.exists(gitDir)) {
                    return gitDir;
                }
            }
            return null;
        };
    }

    /** The user's global ignore rules of Git (~/.config/git/ignore). */
    @NotNull
    public IgnoreRules getIgnoreRules() {
        // Read once on first use and kept, so later edits of the file are not seen until restart.
        return service(IgnoreRules.class, () -> {
            final List<IgnoreRule> rules = new ArrayList<>();
            final Path file = Paths.get(System.getProperty("user.home"), ".config", "git", "ignore");
            if (Files.isRegularFile(file)) {
                try {
                    // A line that parses to null is skipped. A GitException keeps the rules of the
                    // lines before it and drops the rest. An IOException from readAllLines leaves
                    // no rules.
                    for (String line : Files.readAllLines(file)) {
                        final IgnoreRule rule = IgnoreRule.parse(line, false);
                        if (rule != null) {
                            rules.add(rule);
                        }
                    }
                } catch (java.io.IOException | GitException ignored) {
                    // an unreadable file ignores nothing
                }
            }
            return IgnoreRules.of(rules.toArray(new IgnoreRule[0]));
        });
    }

    @NotNull
    public OperationSettings getOperationSettings() {
        return service(OperationSettings.class, () -> new OperationSettings(getSettings()));
    }

    @NotNull
    public OperationSettings getOptions() {
        return getOperationSettings();
    }

    /** Where the dialogs keep their choices. */
    @NotNull
    public Preferences getUiStore() {
        return getPreferences();
    }

    /** The icon of the window in front. */
    @Nullable
    public Image getIcon() {
        final Shell shell = getMainFrame();
        return shell != null ? shell.getImage() : null;
    }

    /** What checkouts do with local changes. */
    public static final class OperationSettings {
        @NotNull
        private final AppSettings settings;

        OperationSettings(@NotNull AppSettings settings) {
            this.settings = settings;
        }

        @NotNull
        public GlobalStashSettingsProvider getStashSettings() {
            return settings.getActionsCallback();
        }

        /** Whether a checkout goes ahead when it would overwrite local changes that could not be stashed. */
        @NotNull
        public CheckoutPolicy getCheckoutPolicy() {
            // Read on every call, so a changed setting applies at once. Defaults to false.
            return () -> settings.getStore().getSection("checkout").getBoolean("proceedWithLocalChanges", false);
        }

        @NotNull
        public GlobalStashSettingsProvider getGitOptions() {
            return getStashSettings();
        }

        @NotNull
        public CheckoutPolicy getCheckoutOptions() {
            return getCheckoutPolicy();
        }

        @NotNull
        public DateFormatProvider getDateFormat() {
            return settings.getDateFormatProvider();
        }
    }

    /** Where the stash dialogs keep the choices of the user. */
    @NotNull
    public Preferences getStashSettings() {
        return getPreferences();
    }

    /** Whether fetching more branches fetches all of them unless the user chooses otherwise. */
    @NotNull
    public BooleanFlag getFetchSettings() {
        // Reads the setting once, at this call, into a new flag. A later change of the setting is
        // not reflected in a flag already handed out. Defaults to false.
        return new BooleanFlag(getSettingsStore().getSection("fetch").getBoolean("fetchAll", false));
    }

    /** What the dialogs of the application need: the store of their sizes and the key of their help. */
    @NotNull
    public Supplier<DialogContext> getClientInfo() {
        // A new context on each get, while the dialog settings behind it are shared.
        return () -> new DialogContext() {
            @Override
            public @NotNull DialogStateStore getGlobalSettings() {
                return getDialogSettings();
            }

            @Override
            public @NotNull HelpKey getHelpSettings() {
                return () -> "dialogs";
            }
        };
    }

    @NotNull
    public UrlOpener getUrlOpener() {
        // The owner window is not used.
        return (url, owner) -> Browser.open(url);
    }

    /** Opens a web address for a window. */
    @FunctionalInterface
    public interface UrlOpener {
        void open(@NotNull String url, @Nullable Object owner);
    }

    /** What the commit message inputs and their dialogs need of the application. */
    @NotNull
    public norterex.CommitSettings getCommitSettings() {
        return norterex.AppCommitSettings.of(this);
    }

    /** How the warnings about a repository name it and its submodules. */
    @NotNull
    public norterex.PathDescriber getWarningSettings() {
        // A repository shows only its root's name. Anything else gets the root's name, a slash,
        // and the path's description.
        return (root, filePath) -> filePath.isRepository() ? norterex.NioFiles.displayName(root)
                : norterex.NioFiles.displayName(root) + "/" + norterex.PathNodeFactory.describe(filePath);
    }

    /** The settings that keep the records of the repositories and remotes. */
    @NotNull
    public AppSettings getRemoteSettings() {
        return getSettings();
    }

    /** Tells those that follow a settings file that it changed, e.g. after a view changed one of its options. */
    @NotNull
    public norterex.SettingsNavigator getSettingsNavigator() {
        // A set of one file name. Set.of throws NullPointerException for a null name.
        return fileName -> getSettingsRegistry().fireChanged(java.util.Set.of(fileName));
    }

    /** Where the notices to the user are posted. */
    @NotNull
    public NotificationManager getNotifier() {
        return actions;
    }

    /** How the working trees are watched for changes. */
    @NotNull
    public MonitorConfig getFileMonitor() {
        return monitorConfig;
    }

    @NotNull
    public MonitorConfig getWatchSettings() {
        return monitorConfig;
    }

    /** Finds the configured account of a hosting site. */
    @NotNull
    public norterex.SiteConnectionFactory getConnectionFactory() {
        return (site, interactive, uiContext) -> getHostingProviders().resolveProvider(site, interactive, uiContext);
    }

    @NotNull
    public CredentialStore getTokenStore() {
        return getCredentialStore();
    }

    @NotNull
    public ProxySettings getConnectionSettings() {
        return getHttpSettings();
    }

    @NotNull
    public UsageStats getEventLog() {
        return getUsageStats();
    }

    /** How HTTP connections go out (the proxy). */
    @NotNull
    public ProxySettings getHttpSettings() {
        return getSettings().getProxySettingsValue();
    }

    @NotNull
    public GeneralSettings getSystemSettings() {
        return getSettings().getGeneralSettings();
    }

    @NotNull
    public TextComponentSettings getEncodingSettings() {
        return getSettings().getTextComponentSettingsValue();
    }

    @NotNull
    public AppContext getRepoService() {
        return this;
    }

    private final Map<Path, norterex.RepositoryServices> repositoryServices = new HashMap<>();

    /** What is held for the repository, created when first asked for. */
    @NotNull
    public synchronized norterex.RepositoryServices getRepositoryModel(@NotNull norterex.RepoRef repository) {
        // Keyed by path. A later RepoRef with the same path gets the services made for the first
        // one. No method of this class removes entries.
        return repositoryServices.computeIfAbsent(repository.getPath(), path -> new norterex.RepositoryServices(repository));
    }

    /** Opens a file with the program the system has for it. */
    @NotNull
    public Consumer<Path> getFileOpener() {
        return path -> org.eclipse.swt.program.Program.launch(path.toString());
    }

    /** The external tools that show files: the tools configured in the preferences. */
    @NotNull
    public norterex.ToolsRegistry getFileViewers() {
        return getExternalTools();
    }

    /** The external merge tools: the tools configured in the preferences. */
    @NotNull
    public norterex.ToolsRegistry getMergeTools() {
        return getExternalTools();
    }

    /** The external diff tools: the tools configured in the preferences. */
    @NotNull
    public norterex.ToolsRegistry getDiffOpener() {
        return getExternalTools();
    }

    /** How the text views show the content of files. */
    @NotNull
    public TextSettings getSyntaxHighlighter() {
        return getTextSettings();
    }

    /** Binds the tool commands of a window to their keys. */
    @NotNull
    public norterex.WindowKeyBindings getAcceleratorManager() {
        return getListeners().getWindowListeners();
    }

    /** The task queues of the open windows. */
    @NotNull
    public Registry<ProgressJobQueue> getTaskQueueRegistry() {
        // TaskQueueRegistry and PanelRegistry exist so the two registries get separate keys in the
        // service map. Both under Registry.class would share one instance, and type.cast would
        // hand queues to the panel callers.
        return service(TaskQueueRegistry.class, TaskQueueRegistry::new);
    }

    /** The repository panels of the open windows. */
    @NotNull
    public Registry<RepositoryPanel> getPanelRegistry() {
        return service(PanelRegistry.class, PanelRegistry::new);
    }

    /** The objects of one kind that are in use. */
    public static class Registry<T> {
        /**
         * Copy-on-write, so dispose can walk the queues while windows register and unregister. The
         * same item can be registered twice, and unregister removes one occurrence.
         */
        @NotNull
        private final List<T> items = new CopyOnWriteArrayList<>();

        public void register(@NotNull T item) {
            items.add(item);
        }

        public void unregister(@NotNull T item) {
            items.remove(item);
        }
    }

    private static final class TaskQueueRegistry extends Registry<ProgressJobQueue> {
    }

    private static final class PanelRegistry extends Registry<RepositoryPanel> {
    }

    @NotNull
    public FrameManager getFrameManager() {
        return service(FrameManager.class, FrameManager::new);
    }

    /** The commit messages that commands hand over to the commit message fields. */
    @NotNull
    public norterex.CommitMessageRepository getCommitMessageRepository() {
        return service(norterex.CommitMessageRepository.class, norterex.CommitMessageRepository::new);
    }

    /** Makes the reflog commands for the repository a task works on. */
    @NotNull
    public java.util.function.Function<norterex.GitCommandContext, norterex.ReflogOperations> createReflogOperations() {
        return norterex.ReflogOperations::new;
    }

    @NotNull
    public StartupPanel getStartupPanel() {
        return service(StartupPanel.class, () -> new StartupPanel(getSettingsStore()));
    }

    /** The open windows that are tools. */
    @NotNull
    public List<Tool> getTools() {
        // A new list on each call, so it doesn't change when windows open or close later.
        final List<Tool> tools = new ArrayList<>();
        for (Object frame : getFrameManager().getFrames()) {
            if (frame instanceof Tool tool) {
                tools.add(tool);
            }
        }
        return tools;
    }

    /** Where the windows keep their local state, such as the layout of their panels. */
    @NotNull
    public SettingsStore getLocalStorage() {
        return getSettingsStore().getSection("local");
    }

    /** The repository groups of the windows, to open them again. */
    @NotNull
    public WorkspaceHistory getWindowStates() {
        // Kept under "workspaces" in the local section.
        return service(WorkspaceHistory.class, () -> new WorkspaceHistory(getLocalStorage().getSection("workspaces")));
    }

    @NotNull
    @Override
    public WorkspaceHistory getWorkspaceHistory() {
        return getWindowStates();
    }

    @NotNull
    @Override
    public PasswordStore getPasswordStore() {
        // Kept in the "passwords" file of the settings directory.
        return service(PasswordStore.class, () -> new PasswordStore(licenseInfo.getSettingsDir().resolve("passwords")));
    }

    /** The saved passwords as key-value stores. */
    @NotNull
    public PasswordStores getPasswordStores() {
        return session.getPasswordStores();
    }

    /** What the window titles show besides the repository. */
    @NotNull
    public TitleSettings getApplicationInfo() {
        return service(TitleSettings.class, () -> new TitleSettings(getSettings()));
    }

    @NotNull
    public norterex.LicenseManager getLicenseManager() {
        // The proxy settings are read through the supplier each time they are needed.
        return service(norterex.LicenseManager.class, () -> new norterex.LicenseManager(getLicenseInfo(), app, () -> getSettings().getProxySettingsValue(), getApplicationInfo()));
    }

    /** Gives the window titles the settings of the default window type, next to which the type of a window is shown. */
    public static final class TitleSettings {
        @NotNull
        private final AppSettings settings;

        TitleSettings(@NotNull AppSettings settings) {
            this.settings = settings;
        }

        @NotNull
        public ProjectSettings getEdition() {
            return settings.getProjectSettingsValue();
        }

        @NotNull
        public ProjectSettings getTitleSuffix() {
            return getEdition();
        }
    }

    @NotNull
    public Operations getOperations() {
        return service(Operations.class, Operations::new);
    }

    @NotNull
    public Hooks getHooks() {
        return service(Hooks.class, () -> new Hooks(getSettingsStore().getSection("hooks")));
    }

    /** Whether a push runs the Git hooks even when there are no commits to transmit. */
    public static final class Hooks {
        @NotNull
        private final SettingsStore store;

        Hooks(@NotNull SettingsStore store) {
            this.store = store;
        }

        @NotNull
        public Hooks getSettings() {
            return this;
        }

        public boolean isEnabled() {
            // Off unless the hooks section sets it.
            return store.getBoolean("enabled", false);
        }
    }
}
