/*
 * Hosting provider for Bitbucket Server that creates settings panels, connectors, cached accounts
 * and entries, and resolves the parent repository of a remote. Each operation that talks to the
 * server builds a fresh client from an account's location, user and password, a proxy-aware
 * connection factory bound to the caller's UI context, and the shared edition type and client
 * options. The overloads that take the generic interface types cast their arguments to the
 * Bitbucket types and delegate, so another provider's objects fail with ClassCastException.
 * supports claims no URL and isDeprecated answers true.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executor;

import com.miratra.norterex.IconRegistry;
import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BitbucketServerService implements HostingProvider<SettingsPageContext, Object, UiContext, RepositoryConnector> {
  /**
   * The constructor is private, so this factory is the only way to obtain an instance.
   */
  public static BitbucketServerService create(@NotNull ProxySettings context, @NotNull Node editionType,
                                              @NotNull ClientOptions clientOptions) {
    return new BitbucketServerService(context, editionType, clientOptions);
  }

  /**
   * Proxy settings handed to every ProxyConnectionFactory this provider creates.
   */
  private final ProxySettings context;
  /**
   * Passed to StashConfiguration.create whenever a repository location is built;
   * BitbucketConnector reads it through its owner.
   */
  final Node editionType;
  final ClientOptions clientOptions;

  private BitbucketServerService(@NotNull ProxySettings context, @NotNull Node editionType,
                                 @NotNull ClientOptions clientOptions) {
    this.context = context;
    this.editionType = editionType;
    this.clientOptions = clientOptions;
  }

  @Override
  @NotNull
  public String getTypeName() {
    return "stash";
  }

  @Override
  @NotNull
  public String getLabel(boolean brief) {
    // The brief form drops the parenthetical part of the label.
    return brief ? "Bitbucket Server" : "Bitbucket Server (Atlassian Stash)";
  }

  @NotNull
  public String getUrlFor(@NotNull BitbucketAccount providerAccount) {
    return "Bitbucket Server";
  }

  @Override
  @NotNull
  public SettingsPageBase createOperation(@Nullable SettingsPageContext context,
                                             @NotNull Collection otherPages,
                                             @NotNull Executor executor,
                                             @NotNull UiContext ui) {
    // The panel gets only the page context and UI context.
    return new BitbucketSettingsPanel(context, ui);
  }

  @Nullable
  public UpstreamRemotePanel createUiFactory(@NotNull BitbucketServerEntry account, @NotNull ProviderOptions ui,
                                            @NotNull HostingProviders providers,
                                            @NotNull ObjectIdFactory objectIdFactory,
                                            @NotNull Executor executor) {
    // An entry without a settings store, as createEntry produces, gets no panel and the caller
    // receives null.
    if (account.getStore() == null) {
      return null;
    }

    ParentUrlResolver resolver = createParentUrlResolver(ui, account, providers, objectIdFactory, executor);
    return new UpstreamRemotePanel(account, resolver);
  }

  /**
   * Checks the connection by listing the user's repositories; user and password go through
   * Checks.notNull before the client is built, and server errors surface as GitException.
   */
  public void loadSite(@NotNull BitbucketAccount providerAccount, @NotNull ProgressReporter progressReporter,
                          @NotNull Executor executor, @NotNull UiContext uiContext) throws GitException {
    UiThread.checkThread();
    String password = Checks.notNull(providerAccount.getPassword());

    RepositoryLocation config = StashConfiguration.create(providerAccount, editionType);
    ProxyConnectionFactory connectionFactory = new ProxyConnectionFactory(context, uiContext);
    BitbucketClient client =
      new BitbucketClient(config, Checks.notNull(providerAccount.getUser()), password, connectionFactory, clientOptions, uiContext);
    // The result is discarded; the call only exercises the credentials against the server.
    new BitbucketProjectLister(client).listUserRepositories();
  }

  @Override
  @NotNull
  public RepositoryConnector query(@NotNull Executor executor, @NotNull UiContext uiContext) {
    // A new factory per connector binds proxy handling to this call's UI context.
    ProxyConnectionFactory connectionFactory = new ProxyConnectionFactory(context, uiContext);
    return new BitbucketConnector(this, connectionFactory, uiContext);
  }

  public void describe(@NotNull BitbucketServerEntry entry, @NotNull TextBuilder result) {
    result.append(entry.getTitle());
  }

  @Override
  @NotNull
  public BitbucketAccount loadCachedSite(@NotNull Object settingsSource, @NotNull UUID id,
                                         @NotNull KeyValueStore prefs) {
    // When the settings source is an entry, its location and owner are copied into the account;
    // otherwise the account is returned as its constructor built it.
    final BitbucketAccount account = new BitbucketAccount(settingsSource, id, prefs);
    if (settingsSource instanceof BitbucketServerEntry entry) {
      account.setUrl(entry.getLocation());
      account.setUser(entry.getOwner());
    }
    return account;
  }

  @Override
  @NotNull
  public ProviderEntry createEntry(@NotNull UUID id, @NotNull ProviderOptions ui) {
    // The null store makes createUiFactory return null for this entry.
    return new BitbucketServerEntry(id, null, ui);
  }

  @Override
  @NotNull
  public ProviderEntry loadEntry(@NotNull SettingsStore store, @NotNull ProviderOptions ui) {
    return new BitbucketServerEntry(ProviderEntry.idOf(store), store, ui);
  }

  /**
   * Owner and location are compared null-safely with Objects.equals; password, SSH and certificate
   * settings play no part.
   */
  public boolean hasSameConnectionParameters(@NotNull BitbucketIdentity a, @NotNull BitbucketIdentity b) {
    return Objects.equals(a.getOwner(), b.getOwner()) &&
           Objects.equals(a.getLocation(), b.getLocation());
  }

  @Override
  public boolean supports(@NotNull Location url) {
    return false;
  }

  @Override
  public boolean isDeprecated() {
    return true;
  }

  @NotNull
  public ParentUrlResolver createParentUrlResolver(@NotNull ProviderOptions ui, @NotNull BitbucketServerEntry site,
                                          @NotNull HostingProviders providers,
                                          ObjectIdFactory objectIdFactory,
                                          @NotNull Executor executor) {
    ParentUrlResolver resolver =
      (url, callbacks) -> {
        BitbucketAccount providerAccount = (BitbucketAccount)site.loadAccount(ui, UiCallbacks.wrap(callbacks));
        if (providerAccount == null) {
          return new ParentUrl(null, false);
        }

        // The singleton set restricts the lookup to the loaded account's own site.
        BitbucketServerRepoId piece = StashConfiguration.findRepositoryId(url, Collections.singleton(providerAccount.getSiteId()), false);
        String user = providerAccount.getUser();
        Location location = providerAccount.getUrl();
        String password = providerAccount.getPassword();
        if (piece == null || user == null || location == null || password == null) {
          return new ParentUrl(null, false);
        }

        RepositoryLocation config = StashConfiguration.create(providerAccount, editionType);
        ProxyConnectionFactory connectionFactory = new ProxyConnectionFactory(context, callbacks);
        BitbucketClient client =
          new BitbucketClient(config, user, password, connectionFactory, this.clientOptions, callbacks);
        // First request: fetch the URL's repository and take its default ref as the parent id; a
        // second request below fetches that parent.
        BitbucketServerRepoId parent = new BitbucketPullRequestApi(piece, client, objectIdFactory).fetchRepositoryInfo().getDefaultRef();
        if (parent == null) {
          return new ParentUrl(null, true);
        }

        BitbucketPullRequestApi api = new BitbucketPullRequestApi(parent, client, objectIdFactory);
        return new ParentUrl(api.fetchRepositoryInfo().getRepo(), true);
      };

    return resolver;
  }

  @Nullable
  @Override
  public Image getIcon() {
    return IconRegistry.getSmallBitbucketRefresh();
  }

  @Override
  @NotNull
  public ParentUrlResolver createParentUrlResolver(@NotNull ProviderOptions ui, @NotNull ProviderEntry site,
                                          @NotNull HostingProviders providers,
                                          ObjectIdFactory objectIdFactory,
                                          @NotNull Executor executor) {
    // Delegates after casting; a non-Bitbucket entry throws ClassCastException.
    return createParentUrlResolver(ui, (BitbucketServerEntry)site, providers, objectIdFactory, executor);
  }

  @Override
  public boolean hasSameConnectionParameters(@NotNull ProviderSite a, @NotNull ProviderSite b) {
    return hasSameConnectionParameters((BitbucketIdentity)a, (BitbucketIdentity)b);
  }

  @Override
  public void describe(@NotNull ProviderEntry entry, @NotNull TextBuilder result) {
    describe((BitbucketServerEntry)entry, result);
  }

  @Override
  public void loadSite(@NotNull CachedSite site, @NotNull ProgressReporter progressReporter,
                          @NotNull Executor executor, @NotNull UiContext uiContext) throws GitException {
    loadSite((BitbucketAccount)site, progressReporter, executor, uiContext);
  }

  @Override
  @Nullable
  public UpstreamRemotePanel createUiFactory(@NotNull ProviderEntry account, @NotNull ProviderOptions ui,
                                            @NotNull HostingProviders providers,
                                            @NotNull ObjectIdFactory objectIdFactory,
                                            @NotNull Executor executor) {
    return createUiFactory((BitbucketServerEntry)account, ui, providers, objectIdFactory, executor);
  }

  @Override
  @NotNull
  public String getUrlFor(@NotNull CachedSite site) {
    return getUrlFor((BitbucketAccount)site);
  }
}
