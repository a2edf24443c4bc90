/*
 * Hosting provider for Bitbucket. It names the type, builds the settings panel, the connection
 * tester, entries and cached sessions, and recognises bitbucket.org locations. loadSite and the
 * parent URL resolver build the same chain: a site from the session, repository access, then an
 * ApiClient, which is then queried through the repository provider or the pull request service.
 * The ProxySettings and HttpClient passed to create are shared by every panel, tester and API
 * client built here. Methods that take general types cast to the Bitbucket types and delegate, so
 * arguments from another provider fail with ClassCastException.
 */
package norterex;

import java.io.IOException;
import java.util.Collection;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.IconRegistry;

public final class BitbucketProvider implements HostingProvider<SettingsContext, EditionType, Callback, ConnectionTester> {
  /**
   * Assigned in the static block at the end of the class.
   */
  private static final Logger log;

  final @NotNull ProxySettings context;
  final @NotNull HttpClient service;

  /**
   * Only way to construct, because the constructor is private.
   */
  public static @NotNull BitbucketProvider create(@NotNull ProxySettings context, @NotNull HttpClient service) {
    return new BitbucketProvider(context, service);
  }

  private BitbucketProvider(@NotNull ProxySettings context, @NotNull HttpClient service) {
    this.context = context;
    this.service = service;
  }

  @Override
  public @NotNull String getTypeName() {
    return "bitbucket";
  }

  @Override
  public @NotNull String getLabel(boolean shorten) {
    // The shorten flag is ignored, so the label is the same either way.
    return "Bitbucket";
  }

  /**
   * Returns the fixed label rather than a URL, whatever the session.
   */
  public @NotNull String getUrlFor(@NotNull Session session) {
    return "Bitbucket";
  }

  @Override
  public @NotNull SettingsPanel createOperation(@Nullable SettingsContext settingsPath, @NotNull Collection<EditionType> editionTypes, @NotNull Executor executor, @NotNull Callback callback) {
    // The edition types are not used; the panel gets the shared proxy settings and HTTP client.
    return new BitbucketBackend(settingsPath, this.context, executor, this.service, callback);
  }

  public @NotNull HostingProviderUiFactory createUiFactory(@NotNull BitbucketItemRef itemRef, @NotNull ProviderOptions apiFactory, @NotNull HostingProviders hostingProviders, @NotNull ObjectIdFactory idFactory, @NotNull Executor executor) {
    // The UI factory is just an UpstreamRemotePanel around this item's parent URL resolver.
    ParentUrlResolver parentUrlResolver = createParentUrlResolver(apiFactory, itemRef, hostingProviders, idFactory, executor);

    return new UpstreamRemotePanel(itemRef, parentUrlResolver);
  }

  public void loadSite(@NotNull Session session, @NotNull ProgressReporter progressReporter, @NotNull Executor executor, @NotNull UiContext uiContext) throws IOException {
    // Must be called off the UI thread, since the steps below make blocking API calls.
    UiUtil.checkNotUi();
    ProgressHelper progressHelper = new ProgressHelper(this.context, uiContext);
    BitbucketSite site = BitbucketConfiguration.createSite(session);
    RepositoryAccess repositoryAccess = ApiClient.createAccess(session, this.service, progressHelper, uiContext, null);
    ApiClient api = new ApiClient(site, repositoryAccess, progressHelper, this.service, uiContext, null);
    BitbucketCloudRepositoryProvider repositoryProvider = new BitbucketCloudRepositoryProvider(api);

    // The first element of the pair is stored as the login and the second as the display name;
    // both are cast to String.
    BaseInfo userInfo = repositoryProvider.fetchUser();
    session.setLogin((String) userInfo.first);
    session.setName((String) userInfo.second);

    // The returned repository list is not kept here.
    repositoryProvider.listRepositories(session);
  }

  @Override
  public @NotNull ConnectionTester query(@NotNull Executor executor, @NotNull Callback callback) {
    return new BitbucketSession(this, callback);
  }

  public void describe(@NotNull BitbucketItemRef bitbucketItemRef, @NotNull TextBuilder textBuilder) {
    textBuilder.append(bitbucketItemRef.getKey());
  }

  @Override
  public @NotNull Session loadCachedSite(@NotNull Object connection, @NotNull UUID uuid, @NotNull KeyValueStore preferences) {
    return new Session(connection, uuid, preferences);
  }

  @Override
  public @NotNull ProviderEntry createEntry(@NotNull UUID uuid, @NotNull ProviderOptions connectionFactory) {
    return new BitbucketItemRef(uuid, null, connectionFactory);
  }

  @Override
  public @NotNull ProviderEntry loadEntry(@NotNull SettingsStore settingsStore, @NotNull ProviderOptions connectionFactory) {
    return new BitbucketItemRef(ProviderEntry.idOf(settingsStore), settingsStore, connectionFactory);
  }

  public boolean hasSameConnectionParameters(@NotNull SiteKey siteKey1, @NotNull SiteKey siteKey2) {
    // Keys match when their getKey values are equal, including both null.
    return Objects.equals(siteKey1.getKey(), siteKey2.getKey());
  }

  @Override
  public boolean supports(@NotNull Location location) {
    // Any host starting with "bitbucket.org" is supported; a null host returns false.
    String host = location.getHost(true);
    return host != null && host.startsWith("bitbucket.org");
  }

  @Override
  public boolean isDeprecated() {
    return false;
  }

  public @NotNull ParentUrlResolver createParentUrlResolver(@NotNull ProviderOptions apiFactory, @NotNull BitbucketItemRef itemRef, @NotNull HostingProviders hostingProviders, @NotNull ObjectIdFactory idFactory, @NotNull Executor executor) {
    // Four kinds of result. ParentUrl(null, false) when there is no session, no matching
    // repository or no login. ParentUrl(null, true) when the fetched repository resolves to null.
    // The fetched repository's access with true on success. ParentUrl(null, false) after an
    // IOException.
    return (location, uiContext) -> {
      RequestBuilder request = RequestBuilder.forCallback(uiContext);
      Session session = (Session) itemRef.lookup(apiFactory, request);
      if (session == null) return new ParentUrl(null, false);

      BitbucketRepository repository = BitbucketConfiguration.findRepository(location, itemRef, false);
      String login = session.getLogin();
      if ((repository == null) || (login == null)) {
        return new ParentUrl(null, false);
      }

      // Keeps the session's site name but takes the URL scheme from the location being resolved.
      BitbucketSite site = BitbucketSite.of(BitbucketConfiguration.createSite(session).getName(), UrlScheme.fromUrl(location));
      ProgressHelper progressHelper = new ProgressHelper(this.context, uiContext);
      // Gives createAccess a callback that updates this item's provider entry with the session.
      RepositoryAccess repositoryAccess = ApiClient.createAccess(session, this.service, progressHelper, uiContext, () -> hostingProviders.updateProvider(itemRef, session));
      ApiClient api = new ApiClient(site, repositoryAccess, progressHelper, this.service, uiContext, null);

      // A first fetch resolves the repository; a second service is then built for the resolved
      // repository to read its access.
      repository = (new PullRequestService(repository, api, session, idFactory)).fetchRepository().resolve();
      if (repository == null) {
        return new ParentUrl(null, true);
      }
      try {
        PullRequestService pullRequestService = new PullRequestService(repository, api, session, idFactory);
        return new ParentUrl(pullRequestService.fetchRepository().getAccess(), true);
      } catch (IOException ex) {
        // The failure is logged and reported as "not resolved" instead of being passed on.
        log.error(ex.getMessage(), ex);

        return new ParentUrl(null, false);
      }
    };
  }

  @Override
  public @Nullable Image getIcon() {
    return IconRegistry.getSmallBitbucketRefresh();
  }

  @Override
  public @NotNull ParentUrlResolver createParentUrlResolver(@NotNull ProviderOptions apiFactory, @NotNull ProviderEntry itemRef, @NotNull HostingProviders hostingProviders, @NotNull ObjectIdFactory idFactory, @NotNull Executor executor) {
    return createParentUrlResolver(apiFactory, (BitbucketItemRef) itemRef, hostingProviders, idFactory, executor);
  }

  @Override
  public boolean hasSameConnectionParameters(@NotNull ProviderSite key1, @NotNull ProviderSite key2) {
    return hasSameConnectionParameters((SiteKey) key1, (SiteKey) key2);
  }

  @Override
  public void describe(@NotNull ProviderEntry itemRef, @NotNull TextBuilder textBuilder) {
    describe((BitbucketItemRef) itemRef, textBuilder);
  }

  @Override
  public void loadSite(@NotNull CachedSite account, @NotNull ProgressReporter progressReporter, @NotNull Executor executor, @NotNull UiContext uiContext) throws IOException {
    loadSite((Session) account, progressReporter, executor, uiContext);
  }

  @Override
  public @NotNull HostingProviderUiFactory createUiFactory(@NotNull ProviderEntry itemRef, @NotNull ProviderOptions apiFactory, @NotNull HostingProviders hostingProviders, @NotNull ObjectIdFactory idFactory, @NotNull Executor executor) {
    return createUiFactory((BitbucketItemRef) itemRef, apiFactory, hostingProviders, idFactory, executor);
  }

  @Override
  public @NotNull String getUrlFor(@NotNull CachedSite account) {
    return getUrlFor((Session) account);
  }

  static {
    log = LoggerFactory.getLogger("norterex.bitbucket");
  }
}
