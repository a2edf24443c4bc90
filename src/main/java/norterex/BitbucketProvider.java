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

public final class BitbucketProvider implements HostingProvider {
  private static final Logger log;

  final @NotNull ProxySettings context;
  final @NotNull ServiceContext service;

  public static @NotNull BitbucketProvider create(@NotNull ProxySettings context, @NotNull ServiceContext service) {
    return new BitbucketProvider(context, service);
  }

  private BitbucketProvider(@NotNull ProxySettings context, @NotNull ServiceContext service) {
    this.context = context;
    this.service = service;
  }

  @Override
  public @NotNull String getTypeName() {
    return "bitbucket";
  }

  @Override
  public @NotNull String getLabel(boolean shorten) {
    return "Bitbucket";
  }

  public @NotNull String nameOf(@NotNull Session session) {
    return "Bitbucket";
  }

  @Override
  public @NotNull SettingsPanel createBackend(@Nullable SettingsContext settingsPath, @NotNull Collection<EditionType> editionTypes, @NotNull Executor executor, @NotNull Callback callback) {
    return new BitbucketBackend(settingsPath, this.context, executor, this.service, callback);
  }

  public @NotNull HostingProviderUiFactory createFetcher(@NotNull BitbucketItemRef itemRef, @NotNull ApiFactory apiFactory, @NotNull HostingProviders hostingProviders, @NotNull ObjectIdFactory actionMode, @NotNull Executor executor) {
    ParentUrlResolver parentUrlResolver = createAuthenticator(apiFactory, itemRef, hostingProviders, actionMode, executor);

    return new UpstreamRemotePanel(itemRef, parentUrlResolver);
  }

  public void updateItem(@NotNull Session session, @NotNull ProgressReporter progressReporter, @NotNull Executor executor, @NotNull Callback callback) throws IOException {
    UiUtil.checkNotUi();
    ProgressHelper progressHelper = new ProgressHelper(this.context, callback);
    BitbucketSite repositoryRef = BitbucketConfiguration.createSite(session);
    RepositoryAccess repositoryAccess = ApiClient.createAccess(session, this.service, progressHelper, callback, null);
    ApiClient api = new ApiClient(repositoryRef, repositoryAccess, progressHelper, this.service, callback, null);
    BitbucketCloudRepositoryProvider repositoryProvider = new BitbucketCloudRepositoryProvider(api);

    BaseInfo userInfo = repositoryProvider.fetchUser();
    session.setLogin((String) userInfo.first);
    session.setName((String) userInfo.second);

    repositoryProvider.listRepositories(session);
  }

  @Override
  public @NotNull ProviderSession createSession(@NotNull Executor executor, @NotNull Callback callback) {
    return new BitbucketSession(this, callback);
  }

  public void sendId(@NotNull BitbucketItemRef bitbucketItemRef, @NotNull TextBuilder textBuilder) {
    textBuilder.append(bitbucketItemRef.getKey());
  }

  @Override
  public @NotNull Session createItem(@NotNull Object connection, @NotNull UUID uuid, @NotNull Preferences2 preferences2) {
    return new Session(connection, uuid, preferences2);
  }

  @Override
  public @NotNull ProviderEntry createItemRef(@NotNull UUID uuid, @NotNull ApiFactory connectionFactory) {
    return new BitbucketItemRef(uuid, null, connectionFactory);
  }

  @Override
  public @NotNull ProviderEntry createItemRefFromName(@NotNull SettingsStore settingsStore, @NotNull ApiFactory connectionFactory) {
    return new BitbucketItemRef(ProviderEntry.idOf(settingsStore), settingsStore, connectionFactory);
  }

  public boolean isSameItem(@NotNull SiteKey siteKey1, @NotNull SiteKey siteKey2) {
    return Objects.equals(siteKey1.getKey(), siteKey2.getKey());
  }

  @Override
  public boolean isOwnUrl(@NotNull Location location) {
    String host = location.getHost(true);
    return host != null && host.startsWith("bitbucket.org");
  }

  @Override
  public boolean isDefault() {
    return false;
  }

  public @NotNull ParentUrlResolver createAuthenticator(@NotNull ApiFactory apiFactory, @NotNull BitbucketItemRef itemRef, @NotNull HostingProviders hostingProviders, @NotNull ObjectIdFactory actionMode, @NotNull Executor executor) {
    return (location, callback1) -> {
      RequestBuilder request = RequestBuilder.forCallback(callback1);
      Session session = (Session) itemRef.lookup(apiFactory, request);
      if (session == null) return new ParentUrl(null, false);

      BitbucketRepository repository = BitbucketConfiguration.findRepository(location, itemRef, false);
      String login = session.getLogin();
      if ((repository == null) || (login == null)) {
        return new ParentUrl(null, false);
      }

      BitbucketSite repositoryRef = BitbucketSite.of(BitbucketConfiguration.createSite(session).getName(), UrlScheme.fromUrl(location));
      ProgressHelper progressHelper = new ProgressHelper(this.context, callback1);
      RepositoryAccess repositoryAccess = ApiClient.createAccess(session, this.service, progressHelper, callback1, () -> hostingProviders.refreshAccess(itemRef, session));
      ApiClient api = new ApiClient(repositoryRef, repositoryAccess, progressHelper, this.service, callback1, null);

      repository = (new PullRequestService(repository, api, session, actionMode)).fetchRepository().resolve();
      if (repository == null) {
        return new ParentUrl(null, true);
      }
      try {
        PullRequestService pullRequestService = new PullRequestService(repository, api, session, actionMode);
        return new ParentUrl(pullRequestService.fetchRepository().getAccess(), true);
      } catch (IOException ex) {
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
  public @NotNull ParentUrlResolver createAuthenticator(@NotNull ApiFactory apiFactory, @NotNull ProviderEntry itemRef, @NotNull HostingProviders hostingProviders, @NotNull ObjectIdFactory actionMode, @NotNull Executor executor) {
    return createAuthenticator(apiFactory, (BitbucketItemRef) itemRef, hostingProviders, actionMode, executor);
  }

  @Override
  public boolean isSameItem(@NotNull ProviderKey key1, @NotNull ProviderKey key2) {
    return isSameItem((SiteKey) key1, (SiteKey) key2);
  }

  @Override
  public void sendId(@NotNull ProviderEntry itemRef, @NotNull TextBuilder textBuilder) {
    sendId((BitbucketItemRef) itemRef, textBuilder);
  }

  @Override
  public void updateItem(@NotNull HostingAccount account, @NotNull ProgressReporter progressReporter, @NotNull Executor executor, @NotNull Callback callback) throws IOException {
    updateItem((Session) account, progressReporter, executor, callback);
  }

  @Override
  public @NotNull HostingProviderUiFactory createFetcher(@NotNull ProviderEntry itemRef, @NotNull ApiFactory apiFactory, @NotNull HostingProviders hostingProviders, @NotNull ObjectIdFactory actionMode, @NotNull Executor executor) {
    return createFetcher((BitbucketItemRef) itemRef, apiFactory, hostingProviders, actionMode, executor);
  }

  @Override
  public @NotNull String nameOf(@NotNull HostingAccount account) {
    return nameOf((Session) account);
  }

  static {
    log = LoggerFactory.getLogger("norterex.bitbucket");
  }
}
