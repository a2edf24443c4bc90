/*
 * Provides the shared behaviour of the Azure hosting providers: creating and loading site entries,
 * rebuilding cached accounts from stored sites, comparing accounts and fetching their
 * repositories. Subclasses supply the type name, label and editor. The base keeps the proxy
 * settings, service info and service registry given at construction and hands them to the editor
 * and to repository loading. The untyped interface methods at the end cast their arguments to the
 * Azure types and forward to the typed methods above them, so a refresh runs loadSite, then
 * refreshAccount, then loadRepositories, which reaches the server through the client calls.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executor;

import com.miratra.norterex.IconRegistry;
import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class of the Azure hosting providers.
 */
public abstract class AzureProviderBase implements HostingProvider<SettingsPanelParent, Object, UiContext, ConnectionTester> {
    private final ProxySettings proxySettings;
    /**
     * Package-visible, unlike the other two fields; it also feeds the connector built in
     * refreshAccount.
     */
    final Node serviceInfo;
    private final ServiceRegistry services;

    protected AzureProviderBase(
        @NotNull final ProxySettings proxySettings,
        @NotNull final Node serviceInfo,
        @NotNull final ServiceRegistry services) {
        this.proxySettings = proxySettings;
        this.serviceInfo = serviceInfo;
        this.services = services;
    }

    @NotNull
    public String getDisplayName(@NotNull final AzureAccount accountInfo) {
        // The account is not consulted; every account gets the friendly label of the concrete
        // provider.
        return this.getLabel(true);
    }

    @NotNull
    @Override
    public ProviderOperation createOperation(
        @Nullable SettingsPanelParent parentPanel,
        @NotNull Collection sites,
        @NotNull Executor executor,
        @NotNull UiContext uiContext) {
        // The sites are not used here; the operation is whatever editor the subclass builds from
        // the stored proxy settings, service info and services.
        return this.createEditor(parentPanel, this.serviceInfo, this.proxySettings, this.services, executor, uiContext);
    }

    @Nullable
    public HostingProviderUiFactory resolveRefs(
        @NotNull final AzureSite site,
        @NotNull final ProviderOptions options,
        @NotNull final HostingProviders hostingProviders,
        @NotNull final ObjectIdFactory idFactory,
        @NotNull final Executor executor) {
        return null;
    }

    public void refreshAccount(
        @NotNull final AzureAccount accountInfo,
        @NotNull final ProgressReporter reporter,
        @NotNull final Executor executor,
        @NotNull final UiContext uiContext) throws IOException, GitException {
        // loadRepositories makes blocking client calls, so this must run off the UI thread.
        UiThread.assertNotUiThread();
        this.loadRepositories(
            accountInfo,
            uiContext,
            AzureConfiguration.createConnector(accountInfo, this.serviceInfo));
    }

    @NotNull
    @Override
    public ConnectionTester query(@NotNull final Executor executor, @NotNull final UiContext uiContext) {
        return new AzureConnectionTester(this, uiContext);
    }

    public void notifyToken(@NotNull final AzureSite site, @NotNull final TextBuilder builder) {
        builder.append(site.getServerUrl());
    }

    @NotNull
    @Override
    public AzureAccount loadCachedSite(@NotNull final Object storage, @NotNull final UUID uuid, @NotNull final KeyValueStore preferences) {
        final AzureAccount account = new AzureAccount(
            storage,
            uuid,
            this.getTypeName(),
            preferences);
        // Only an AzureSite storage fills in the URL, certificate path and account data; any other
        // storage object yields an account holding just the storage, id, type name and
        // preferences.
        if (storage instanceof AzureSite entry) {
            account.setUrl(entry.getUrl());
            account.setCertificatePath(entry.getCertificatePath());
            account.applyData(new CommentBundle(entry.getAccountPath(), entry.getAccountName(), entry.getSites()));
        }
        return account;
    }

    @NotNull
    @Override
    public ProviderEntry createEntry(@NotNull final UUID id, @NotNull final ProviderOptions options) {
        // A new entry has no backing store yet, hence the null; loadEntry instead reads the id
        // from the store it is given.
        return new AzureSite(id, null, options, this.getTypeName());
    }

    @NotNull
    @Override
    public ProviderEntry loadEntry(@NotNull final SettingsStore store, @NotNull final ProviderOptions options) {
        return new AzureSite(ProviderEntry.idOf(store), store, options, this.getTypeName());
    }

    public boolean isSameAccount(@NotNull final AzureProvider accountInfo1, @NotNull final AzureProvider accountInfo2) {
        // Objects.equals makes the test null-safe: two accounts with no host URL and no login
        // count as the same.
        return Objects.equals(accountInfo1.getHostUrl(), accountInfo2.getHostUrl()) &&
            Objects.equals(AzureProvider.getLogin(accountInfo1), AzureProvider.getLogin(accountInfo2));
    }

    @Override
    public boolean supports(@NotNull final Location url) {
        return AzureConfiguration.isAzureUrl(url);
    }

    @Nullable
    @Override
    public Image getIcon() {
        return IconRegistry.getSmallAzureRefresh();
    }

    @NotNull
    protected abstract ProviderOperation createEditor(
        @Nullable SettingsPanelParent parentPanel,
        Node serviceInfo,
        ProxySettings proxySettings,
        ServiceRegistry services,
        @NotNull Executor executor,
        @NotNull UiContext uiContext);

    List loadRepositories(
        @NotNull final AzureAccount accountInfo,
        @NotNull final UiContext uiContext,
        @NotNull final ServerEndpoint endpoint) throws IOException {
        final ConnectionContext context = new ConnectionContext(this.proxySettings, uiContext);
        final UserInfo userInfo = AzureClient.fetchUser(
            accountInfo,
            this.services,
            context,
            uiContext,
            null);

        final List<String> accounts;

        // A null URL selects the full path: profile data is applied and every account name the
        // token can see is fetched. With a URL set, the account data is cleared, and a single
        // empty account name makes the loop below run exactly once.
        if(accountInfo.getUrl() == null) {
            accountInfo.applyData(AzureClient.fetchProfile(
                userInfo.getToken(),
                this.services,
                context,
                uiContext));
            accounts = AzureClient.fetchAccounts(
                userInfo.getToken(),
                this.services,
                context,
                uiContext);
        } else {
            accountInfo.applyData(new CommentBundle("", "", Collections.emptySet()));
            accounts = Collections.singletonList("");
        }

        final List repositories = new ArrayList<>();

        // There is one client per account name, and the repositories from all accounts are
        // concatenated in order. For example, two accounts with 3 and 2 repositories give a list
        // of 5. An empty account list gives an empty result.
        for(final String account : accounts) {
            final AzureClient client = new AzureClient(
                new HostName(account),
                endpoint,
                userInfo,
                null,
                context,
                this.services,
                uiContext,
                null);
            repositories.addAll(new RepositoryLister(client).listRepositories());
        }

        return repositories;
    }

    /**
     * Each of these bridges casts without checking, so an entry or site of another type throws
     * ClassCastException.
     */
    @Override public boolean hasSameConnectionParameters(@NotNull final ProviderSite first, @NotNull final ProviderSite second) { return this.isSameAccount((AzureProvider) first, (AzureProvider) second); }
    @Override public void describe(@NotNull final ProviderEntry entry, @NotNull final TextBuilder builder) { this.notifyToken((AzureSite) entry, builder); }
    @Override public void loadSite(@NotNull final CachedSite accountInfo, @NotNull final ProgressReporter reporter, @NotNull final Executor executor, @NotNull final UiContext uiContext) throws IOException, GitException { this.refreshAccount((AzureAccount) accountInfo, reporter, executor, uiContext); }
    @Nullable @Override public HostingProviderUiFactory createUiFactory(@NotNull final ProviderEntry site, @NotNull final ProviderOptions options, @NotNull final HostingProviders hostingProviders, @NotNull final ObjectIdFactory idFactory, @NotNull final Executor executor) { return this.resolveRefs((AzureSite) site, options, hostingProviders, idFactory, executor); }
    @NotNull @Override public String getUrlFor(@NotNull final CachedSite accountInfo) { return this.getDisplayName((AzureAccount) accountInfo); }
}
