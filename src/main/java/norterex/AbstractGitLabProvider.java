/*
 * Shared base for GitLab hosting providers. It keeps the proxy settings, settings node, HTTP
 * client and usage statistics given at construction, and passes them into every API client and
 * settings controller it builds. Entries and cached sites are created with the subclass's type
 * name. UI factories wrap a parent-URL resolver that looks projects up through the GitLab API.
 * Each interface-typed override casts its argument to the concrete SiteEntryImpl, CachedSiteImpl
 * or SiteRef type and delegates to the overload of the same name, so any other implementation of
 * those interfaces fails with ClassCastException. Subclasses supply the controller, type name and
 * label.
 */
package norterex;

import java.io.IOException;
import java.util.Collection;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executor;

import com.miratra.norterex.IconRegistry;
import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractGitLabProvider<F, C extends UiContext> implements HostingProvider<F, Object, C, ConnectionTester> {
  private static final Logger LOG = LoggerFactory.getLogger("norterex.gitlab");
  final Node settings;
  private final ProxySettings context;
  private final HttpClient httpClient;
  final UsageStats usageStats;

  @NotNull
  protected abstract ProviderOperation createController(@Nullable F existing, Node settings, ProxySettings context, HttpClient httpClient, @NotNull Executor executor, @NotNull C uiContext);

  protected AbstractGitLabProvider(@NotNull ProxySettings context,
                                   @NotNull Node settings,
                                   @NotNull HttpClient httpClient,
                                   UsageStats usageStats) {
    this.context = context;
    this.settings = settings;
    this.httpClient = httpClient;
    this.usageStats = usageStats;
  }

  /**
   * Accepts a token only if every character passes isTokenChar, so one space anywhere makes it
   * return false. An empty token has no characters to reject and returns true.
   */
  public static boolean isValidToken(String token) {
    for (int i = 0; i < token.length(); i++) {
      if (!isTokenChar(token.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  @Override
  @NotNull
  public ConnectionTester query(@NotNull Executor executor, @NotNull C uiContext) {
    // Each call returns a new SettingsSession bound to this provider and the given UI context.
    return new SettingsSession(this, uiContext);
  }

  @Override
  @NotNull
  public ProviderOperation createOperation(@Nullable F existing, @NotNull Collection<Object> list, @NotNull Executor executor, @NotNull C uiContext) {
    // The controller is built from the fields fixed at construction plus the caller's executor and
    // UI context.
    return createController(existing, settings, this.context, httpClient, executor, uiContext);
  }

  @NotNull
  public String getLabelFor(@NotNull CachedSiteImpl site) {
    // The label depends only on the provider, not on the site. Passing false asks for the full
    // form of the label.
    return getLabel(false);
  }

  @Nullable
  public HostingProviderUiFactory createUiFactory(@NotNull SiteEntryImpl entry, @NotNull ProviderOptions repositoryStore, @NotNull HostingProviders hostingProviders, @NotNull ObjectIdFactory objectIdFactory, @NotNull Executor executor) {
    // The panel gets the entry together with a resolver that does its lookups only when it is
    // invoked, not here.
    ParentUrlResolver resolver = createParentUrlResolver(repositoryStore, entry, hostingProviders, objectIdFactory, executor);
    return new UpstreamRemotePanel(entry, resolver);
  }

  public void loadSite(@NotNull CachedSiteImpl site, @NotNull ProgressReporter progress, @NotNull Executor executor, @NotNull UiContext uiContext) throws IOException, GitException {
    // The thread check comes before any request, so no network call starts from another thread.
    UiThread.checkUiThread();
    // No update callback is passed here, unlike in the parent-URL resolver.
    GitLabApi projectClient = createFetchTask(site, GitLabConfiguration.forProject(site, this.settings), null, usageStats, uiContext);
    GitLabUserApi userApi = new GitLabUserApi(projectClient);
    String username = userApi.getUsername();
    // The user name is stored on the site before member projects are requested, so it is kept even
    // if that later request throws.
    site.setUsername(username);
    userApi.getMemberProjects();
  }

  public void describe(@NotNull SiteEntryImpl entry, @NotNull TextBuilder label) {
    Location b = entry.getLocation();
    // An empty path is turned into null, so it is treated exactly like a missing one.
    String c = StringUtil.emptyToNull(entry.getPath());
    if (b != null) {
      label.append(b.toEscapedString(false));
    }

    // The slash is added only when both parts exist. The result is location/path, the location
    // alone, the path alone, or nothing.
    if (b != null && c != null) {
      label.append("/");
    }

    if (c != null) {
      label.append(c);
    }
  }

  @NotNull
  @Override
  public CachedSiteImpl loadCachedSite(@NotNull Object repository, @NotNull UUID uuid, @NotNull KeyValueStore preferences) {
    final CachedSiteImpl site = new CachedSiteImpl(repository, uuid, this.getTypeName(), preferences);
    // Only a SiteEntryImpl has a location to copy. For any other repository object the site starts
    // without one.
    if (repository instanceof SiteEntryImpl entry) {
      site.setLocation(entry.getLocation());
    }
    return site;
  }

  @NotNull
  @Override
  public ProviderEntry createEntry(@NotNull UUID uuid, @NotNull ProviderOptions repositoryStore) {
    // A new entry has no settings store yet, hence the null. loadEntry instead takes its id from
    // an existing store.
    return new SiteEntryImpl(uuid, null, repositoryStore, this.getTypeName());
  }

  @Override
  @NotNull
  public ProviderEntry loadEntry(@NotNull SettingsStore settingsStore, @NotNull ProviderOptions repositoryStore) {
    return new SiteEntryImpl(ProviderEntry.idOf(settingsStore), settingsStore, repositoryStore, this.getTypeName());
  }

  public boolean hasSameConnectionParameters(@NotNull SiteRef a, @NotNull SiteRef b) {
    // Objects.equals makes the check null-safe, so two missing hosts count as equal. Paths are
    // compared in their SiteRef.normalizedPath form, not as given.
    return Objects.equals(a.getHost(), b.getHost()) && Objects.equals(SiteRef.normalizedPath(a), SiteRef.normalizedPath(b));
  }

  @NotNull
  public ParentUrlResolver createParentUrlResolver(@NotNull ProviderOptions repositoryStore, @NotNull SiteEntryImpl entry, @NotNull HostingProviders hostingProviders, ObjectIdFactory objectIdFactory, @NotNull Executor executor) {
    ParentUrlResolver result = (location, uiContext) -> {
      // The entry is resolved each time the resolver runs. If it cannot be resolved, the result
      // has no URL and the flag is false.
      CachedSiteImpl entryResolved = (CachedSiteImpl) entry.resolve(repositoryStore, Monitors.of(uiContext));
      if (entryResolved == null) {
        return new ParentUrl(null, false);
      }
      GitLabProject projectId = GitLabConfiguration.findRepositoryId(location, entryResolved.getSiteRef(), false);
      String remoteName = entryResolved.getPath();
      // A project id for the location and a site path are both required. If either is missing, the
      // result is the same as for an unresolved entry.
      if (projectId != null && remoteName != null) {
        // This callback goes to the API client so that it can push the resolved site back to the
        // providers through updateProvider.
        Runnable runnable = () -> hostingProviders.updateProvider(entry, entryResolved);
        GitLabApi fetchTask = createFetchTask(entryResolved, GitLabConfiguration.forProject(entryResolved, this.settings), runnable, this.usageStats, uiContext);
        GitLabNoteCreator creator = new ResolverBinding(this, fetchTask, entryResolved, remoteName, objectIdFactory);
        // This first fetch is outside the try block, so an IOException here leaves the resolver
        // instead of becoming a result. A null id on the fetched project gives no URL but a true
        // flag.
        GitLabProject remoteId = creator.create(projectId).fetchProject().getId();
        if (remoteId == null) {
          return new ParentUrl(null, true);
        } else {
          // Only failures of the second fetch are logged and turned into a result with no URL and
          // the flag false.
          try {
            GitLabProjectClient client = creator.create(remoteId);
            return new ParentUrl(client.fetchProject().getUrl(), true);
          } catch (IOException e) {
            LOG.error(e.getMessage(), e);
            return new ParentUrl(null, false);
          }
        }
      } else {
        return new ParentUrl(null, false);
      }
    };
    return result;
  }

  @Nullable
  @Override
  public Image getIcon() {
    return IconRegistry.getSmallGitlabRefresh();
  }

  @NotNull
  @Override
  public ParentUrlResolver createParentUrlResolver(@NotNull ProviderOptions repositoryStore, @NotNull ProviderEntry siteEntry, @NotNull HostingProviders hostingProviders, ObjectIdFactory objectIdFactory, @NotNull Executor executor) {
    return this.createParentUrlResolver(repositoryStore, (SiteEntryImpl) siteEntry, hostingProviders, objectIdFactory, executor);
  }

  @Override
  public boolean hasSameConnectionParameters(@NotNull ProviderSite repositoryReference1, @NotNull ProviderSite repositoryReference2) {
    return this.hasSameConnectionParameters((SiteRef) repositoryReference1, (SiteRef) repositoryReference2);
  }

  @Override
  public void describe(@NotNull ProviderEntry entry, @NotNull TextBuilder label) {
    this.describe((SiteEntryImpl) entry, label);
  }

  @Override
  public void loadSite(@NotNull CachedSite cachedSite, @NotNull ProgressReporter progress, @NotNull Executor executor, @NotNull UiContext uiContext) throws IOException, GitException {
    this.loadSite((CachedSiteImpl) cachedSite, progress, executor, uiContext);
  }

  @Nullable
  @Override
  public HostingProviderUiFactory createUiFactory(@NotNull ProviderEntry siteEntry, @NotNull ProviderOptions repositoryStore, @NotNull HostingProviders hostingProviders, @NotNull ObjectIdFactory objectIdFactory, @NotNull Executor executor) {
    return this.createUiFactory((SiteEntryImpl) siteEntry, repositoryStore, hostingProviders, objectIdFactory, executor);
  }

  @Override
  @NotNull
  public String getUrlFor(@NotNull CachedSite site) {
    return this.getLabelFor((CachedSiteImpl) site);
  }

  /**
   * Builds a new API client for one site on every call. The runnable may be null, as it is when
   * called from loadSite.
   */
  @NotNull
  GitLabApi createFetchTask(@NotNull CachedSiteImpl site, @NotNull GitLabConfig config, @Nullable Runnable runnable, @NotNull UsageStats usageStats, @NotNull UiContext uiContext) throws GitException {

    // One ProgressTracker, built from the proxy settings and the UI context, is shared by the
    // project context and the returned client.
    ProgressTracker progressTracker = new ProgressTracker(this.context, uiContext);
    ProjectContext projectContext = GitLabApi.create(site, this.httpClient, this.settings, progressTracker, uiContext, runnable);
    return new GitLabApi(config, projectContext, progressTracker, this.httpClient, usageStats, uiContext, null);
  }

  // ASCII digits and letters, '.', '-' and '_'
  private static boolean isTokenChar(char c) {
    return Selection.inRange(48L, c, 57L) || Selection.inRange(65L, c, 90L) || Selection.inRange(97L, c, 122L) || c == '.' || "-_".indexOf(c) >= 0;
  }

}
