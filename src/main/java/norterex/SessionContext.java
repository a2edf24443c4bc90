package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The stores of one NorteRex session, read from the settings directory: preferences, usage statistics, hosting
 * providers, credentials, repositories and the UI configuration. {@link #save} writes what changed.
 */
public final class SessionContext {

    @Nullable
    private final AppBootstrap app;
    /**
     * One backend factory for every store of the session.
     */
    private final SettingsBackendFactory backendFactory = SettingsBackendFactory.DEFAULT;
    private final UsageStats usageStats;
    private final AppSettings settings;
    private final PasswordStores passwordStores;
    private final HostingProviders hostingProviders;
    private final Services services;
    private final RepositoryRegistry repositoryRegistry;
    private final RepositoryCache repositoryCache;
    private final CredentialStore credentialsStore;
    private final Bugtrackers bugtrackers;
    private final ToolbarConfig toolbarConfig;

    /**
     * @param imported receives the settings files that were converted or imported on loading
     * @param app the running application, null for the command line modes
     */
    public SessionContext(@NotNull Set<Path> imported, @NotNull LicenseInfo licenseInfo, @Nullable AppBootstrap app) {
        this.app = app;
        final Path dir = licenseInfo.getSettingsDir();
        // Loaded first, because hostingProviders is created with it.
        this.usageStats = UsageStats.load(licenseInfo, backendFactory, imported);
        this.settings = AppSettings.create(dir, backendFactory, FileNode.of(dir), licenseInfo, SettingsCallback.NONE, imported);
        // Set before hostingProviders, whose HostingSettings reads the password stores through
        // this field.
        this.passwordStores = new PasswordStores(new PasswordStore(dir.resolve("passwords")));
        this.hostingProviders = HostingProviders.create(dir, backendFactory, new HostingSettings() {
            @NotNull
            @Override
            public List<ProviderSite> getSites() {
                return getHostingSites();
            }

            @Nullable
            @Override
            public KeyValueStore getPreferences(@NotNull PasswordStoreScope scope) {
                return passwordStores.getStore(scope);
            }
        }, usageStats, imported);
        // Needs settings and hostingProviders, so it comes after them. StartupTasks gets this
        // context before the registry, cache, credential, bug tracker and toolbar stores are set.
        this.services = new Services(new Preferences(settings, hostingProviders), new StartupTasks(this));
        // These stores depend only on the directory, the factory and imported, into which each
        // records what it converted on loading.
        this.repositoryRegistry = RepositoryRegistry.load(dir, backendFactory, imported);
        this.repositoryCache = RepositoryCache.load(dir, backendFactory, imported);
        this.credentialsStore = CredentialStore.load(dir, backendFactory, imported);
        this.bugtrackers = Bugtrackers.load(dir, backendFactory, imported);
        this.toolbarConfig = ToolbarConfig.load(dir, backendFactory, imported);
    }

    @NotNull
    public RepositoryRegistry getRepositoryRegistry() {
        return repositoryRegistry;
    }

    @NotNull
    public RepositoryCache getRepositoryCache() {
        return repositoryCache;
    }

    @NotNull
    public CredentialStore getCredentialsStore() {
        return credentialsStore;
    }

    @NotNull
    public Bugtrackers getBugtrackers() {
        return bugtrackers;
    }

    @NotNull
    public ToolbarConfig getToolbarConfig() {
        return toolbarConfig;
    }

    /**
     * The context of the application's notices: this session.
     */
    @NotNull
    public SessionContext getActionContext() {
        // Always this context itself.
        return this;
    }

    @NotNull
    public AppSettings getSettings() {
        return settings;
    }

    @NotNull
    public UsageStats getUsageStats() {
        return usageStats;
    }

    @NotNull
    public PasswordStores getPasswordStores() {
        return passwordStores;
    }

    @NotNull
    public HostingProviders getHostingProviders() {
        return hostingProviders;
    }

    @NotNull
    public Services getServices() {
        return services;
    }

    // the configured providers that are accounts of a hosting site
    @NotNull
    private List<ProviderSite> getHostingSites() {
        // A new list on each call, in provider order. Providers that are not ProviderSite are left
        // out.
        final List<ProviderSite> sites = new ArrayList<>();
        for (Object provider : hostingProviders.getAllProviders()) {
            if (provider instanceof ProviderSite site) {
                sites.add(site);
            }
        }
        return sites;
    }

    /**
     * Writes the default settings files into the settings directory, replacing existing ones only if asked to.
     */
    public void createDefaults(boolean replace) {
        // Only the settings and the hosting providers have defaults written.
        settings.writeDefaults(replace);
        hostingProviders.writeDefaults(replace);
    }

    public void save() {
        settings.save();
        hostingProviders.save();
        repositoryRegistry.save();
        repositoryCache.save();
        credentialsStore.save();
        bugtrackers.save();
        toolbarConfig.save();
        // false: a plain save never hands the statistics over.
        usageStats.save(false);
    }

    /**
     * Saves what changed (each store writes only if it has changed) and, at the end of an application session, hands
     * the usage statistics over for upload; runs on shutdown.
     */
    public void flush() {
        // save already wrote the statistics with false. The second save hands them over only with
        // an application running, never in the command line modes.
        save();
        usageStats.save(app != null);
    }

    /**
     * The services of the session that the start-up sets to work.
     */
    public static final class Services {
        private final Preferences preferences;
        private final StartupTasks startupTasks;

        Services(@NotNull Preferences preferences, @NotNull StartupTasks startupTasks) {
            this.preferences = preferences;
            this.startupTasks = startupTasks;
        }

        @NotNull
        public Preferences getPreferences() {
            return preferences;
        }

        @NotNull
        public StartupTasks getStartupTasks() {
            return startupTasks;
        }
    }
}
