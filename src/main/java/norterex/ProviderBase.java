/*
 * Base for hosting providers, giving each instance a ProviderCache fed by two counters shared
 * across all providers. findRemote matches a model to the remote it should use for one hosting
 * type: it keeps configured sites of exactly the given class, lets the lookup pick a repository
 * configuration, checks that CommitLinker selected that provider type, then walks the
 * configuration's sites in order to the first one whose canonical path and id both match the
 * selection.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SequencedMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.AppContext;

public abstract class ProviderBase {
  private static final Logger LOG = LoggerFactory.getLogger("norterex.provider");
  private final ProviderCache cacheHolder;
  // a provider is made for each refresh: the states it numbers must come after those of the providers before it
  private static final AtomicLong REFRESHES = new AtomicLong();
  private static final AtomicLong MERGES = new AtomicLong();

  @Nullable
  public abstract ProviderSession getService();

  @NotNull
  public abstract Provider getPlatform();

  @Nullable
  public abstract ProviderAuth getAuth();

  @Nullable
  public abstract AbstractStateProvider getHost();

  @Nullable
  protected static ProviderResult findRemote(@Nullable Model model,
                                              @NotNull AppContext context,
                                              HostingType platform,
                                              Class providerClass,
                                              RepositoryConfigLookup configLookup)
    throws GitException {
    // Checked before model, so a null context throws even when model is null.
    if (context == null) {
      reportNull(0);
    }

    if (model == null) {
      return null;
    }

    AppContext appContext = context;
    // getClass().equals keeps only sites of exactly providerClass, not subclasses.
    List<ProviderSite> sites = appContext.getHostingSettings().getSites().stream().filter((s) -> s.getClass().equals(providerClass)).map((s) -> {
      return (ProviderSite)providerClass.cast(s);
    }).collect(Collectors.toCollection(ArrayList::new));
    SiteIndex repositoryConfig = configLookup.getRepositoryConfig(sites);
    if (repositoryConfig == null) {
      return null;
    } else {
      ProviderSelection preferredProvider = CommitLinker.select(ServiceContext.wrap(model), appContext, model.getRemotes());
      if (!preferredProvider.isProviderOfType(providerClass)) {
        LOG.debug("No selected provider found for id " + platform + " in repository " + model.toString());
        return null;
      } else {
        Provider remoteProvider = HostingType.providerOf(platform);
        // Insertion ordered; when two selected sites share a user, the later path overwrites the
        // earlier one.
        SequencedMap<UserIdentity, String> providerByUserId = new LinkedHashMap();
        Set<String> resolvingPaths = new HashSet();
        Iterator it = preferredProvider.getNonBugtraqSiteInfos().iterator();

        while(it.hasNext()) {
          ProviderSiteInfo providerInfo = (ProviderSiteInfo)it.next();
          resolvingPaths.add(providerInfo.getLocation().getCanonicalPath());
          providerByUserId.put(providerInfo.getLocation().getHost().getUser(), providerInfo.getLocation().getCanonicalPath());
        }

        // Keeps configuration sites whose canonical path a selected site also has, in
        // configuration order.
        List<SiteEntry> candidateRemotes = repositoryConfig.getSites().stream().filter((r) -> {
          return resolvingPaths.contains(r.getCanonicalPath());
        }).toList();
        Map<RepoId, ProviderSiteInfo> entryById = preferredProvider.getNonBugtraqSiteInfos().stream().collect(Collectors.toMap(ProviderSiteInfo::getId, (site) -> {
          return site;
        }, (k, v) -> {
          return k;
        }));
        it = candidateRemotes.iterator();

        SiteEntry remote;
        RepoId remoteId;
        ProviderSiteInfo info;
        // Example: selected sites p1 (id 1) and p2 (id 2), configuration listing p2 then p1:
        // candidates are p2 and p1 in that order and p2 is returned. When no candidate id is in
        // entryById, the GitException names the provider and model.
        do {
          if (!it.hasNext()) {
            throw new GitException("Could not find remote for " + remoteProvider.getName() + " in '" + model.getName() + "'");
          }

          remote = (SiteEntry)it.next();
          remoteId = remote.getId();
          info = entryById.get(remoteId);
        } while(info == null);

        ProviderSite remoteLocation = info.getSiteContext().getSite();
        return new ProviderResult(model, new RemoteDescriptor(new RemoteIdentity(remoteId, providerByUserId), remoteLocation, remote.getSite(), null));
      }
    }
  }

  /**
   * Every provider's cache shares the static REFRESHES and MERGES counters.
   */
  protected ProviderBase() {
    this.cacheHolder = new ProviderCache(REFRESHES, MERGES);
  }

  @NotNull
  public ProviderCache getCache() {
    ProviderCache cache = this.cacheHolder;
    if (cache == null) {
      reportNull(1);
    }

    return cache;
  }

  /**
   * Index 1 is the getCache return check and throws IllegalStateException; any other index reports
   * argument 1, the context of findRemote, as IllegalArgumentException.
   */
  private static void reportNull(int i) {
    String msg;
    switch (i) {
      case 1:
        msg = "@NotNull method must not return null";
        break;
      default:
        msg = "Argument %s for @NotNull parameter must not be null";
    }

    int size;
    switch (i) {
      case 1:
        size = 0;
        break;
      default:
        size = 1;
    }

    Object[] args = new Object[size];
    switch (i) {
      case 1:
        break;
      default:
        args[0] = "1";
    }

    String msg1 = String.format(msg, args);
    RuntimeException t;
    switch (i) {
      case 1:
        t = new IllegalStateException(msg1);
        break;
      default:
        t = new IllegalArgumentException(msg1);
    }

    throw t;
  }
}
