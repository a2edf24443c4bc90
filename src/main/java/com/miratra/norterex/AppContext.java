package com.miratra.norterex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

import norterex.ActionManager;
import norterex.ActionSettings;
import norterex.AppBootstrap;
import norterex.AppSettings;
import norterex.AppSettingsStore;
import norterex.CrashReporter;
import norterex.CredentialStore;
import norterex.ExecutionSettings;
import norterex.HostingProviders;
import norterex.JavaInfo;
import norterex.LicenseDetails;
import norterex.LicenseInfo;
import norterex.LicenseSettings;
import norterex.LicenseSource;
import norterex.MonitorConfig;
import norterex.Preferences;
import norterex.RepositoryRegistry;
import norterex.SessionContext;
import norterex.SettingsRegistry;
import norterex.UiContext;
import norterex.UiThread;
import norterex.UsageStats;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The services of the running application, shared by all its windows.
 */
public final class AppContext implements Application {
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
    @NotNull
    private final MonitorConfig monitorConfig;
    private final boolean i18n;
    @NotNull
    private final CrashReporter crashReporter;
    @NotNull
    private final Display display;
    @Nullable
    private Boolean startupSuccess;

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

    /** The environment variables read from the login shell, to be passed to the programs started. */
    @NotNull
    public Map<String, String> getEnvironment() {
        return shellEnvironment;
    }

    /** What the license server is told about the license when it checks it; empty without a license. */
    @NotNull
    public static Supplier<Map<String, String>> createLicenseInfoProvider(@NotNull LicenseSource licenseSource, @NotNull AppSettings settings,
                                                                          @NotNull UsageStats usageStats, boolean i18n, @NotNull Executor executor) {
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
        session.save();
    }
}
