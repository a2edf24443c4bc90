/*
 * Maps git remote URLs to Azure DevOps repository ids and the configured sites that serve them.
 * createConfiguration passes each remote's URL to findSites. For every site, findSites parses the
 * URL into organization, project and repository in one of three shapes: scheme-less with user
 * "git", ssh, or http(s). It then keeps the sites whose host and path fit. Matches are split into
 * authoritative and general maps, and selectSite reduces each map to a single id or nothing.
 * Further static helpers test hosts, match accounts, build connectors and format repository paths.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AzureConfiguration extends SiteIndex {

  private static final Logger log = LoggerFactory.getLogger("norterex.azure.config");

  private static final ContextRef apiVersion = ContextRef.of("v3");
  public static final ContextRef gitSegment = ContextRef.of("_git");

  public static final Location azureDevUrl = Location.parse("https://dev.azure.com");
  public static final Location vsspsUrl = Location.parse("https://app.vssps.visualstudio.com");
  private static final Location visualStudioUrl = Location.parse("https://visualstudio.com");
  private static final ContextRef defaultCollection = ContextRef.of("defaultcollection");
  private static final BooleanProperty autoDetectProperty = new AutoDetectProperty();

  @Nullable
  public static AzureConfiguration createConfiguration(@NotNull RemoteInfo remoteInfo, @NotNull Set allSites, boolean doLog) {
    if (isLogEnabled(doLog)) {
      AzureConfiguration.log.debug("Creating configuration ... ");
    }

    // One SiteEntry per remote whose URL resolves to a single repository; remotes without a URL or
    // without a match are skipped.
    List entries = new ArrayList();

    for (RefStorage entry : remoteInfo.getRemoteEntries()) {
      Location url = entry.getUrl();
      if (url == null) {
        continue;
      }

      RepoMatch repos = findSites(url, allSites, doLog);
      if (repos == null) {
        continue;
      }

      entries.add(new SiteEntry(entry, repos));
    }

    // Yields null rather than an empty configuration when no remote matched.
    return entries.size() > 0 ? new AzureConfiguration(entries) : null;
  }

  public static boolean isAzureUrl(@NotNull Location url) {
    String extUrlHost = url.getHost(false);
    if (extUrlHost == null) {
      return false;
    }

    extUrlHost = extUrlHost.toLowerCase();
    // The host is compared in lower case and must be "dev.azure.com" exactly or end in
    // ".visualstudio.com"; the bare "visualstudio.com" fails the suffix test.
    return Objects.equals(extUrlHost, "dev.azure.com") || extUrlHost.endsWith(".visualstudio.com");
  }

  public static boolean isMatchingAccount(@NotNull Location externalUrl, @NotNull AzureProvider account) {
    return matchesAccount(externalUrl, account, null);
  }

  public static boolean isMatchingAccountLogged(@NotNull Location externalUrl, @NotNull AzureProvider account, @NotNull Logger log) {
    return matchesAccount(externalUrl, account, log);
  }

  @NotNull
  public static ServerEndpoint createConnector(@NotNull AzureAccount account, @NotNull Node node) throws GitException {
    Location url = account.getUrl();
    ServerEndpoint connector;
    // Without a server URL the account is treated as cloud and gets the built-in endpoint, with no
    // edition check.
    if (url == null) {
      connector = ServerEndpoint.createBuiltIn(toMode(account.isEnabled()));
      return connector;
    }

    // A self-managed server URL needs a commercial node type; otherwise this throws before the
    // certificate password is read.
    if (!node.getType().isCommercial()) {
      throw new GitException("The non-commercial edition does not support self-managed Azure DevOps instances.");
    }

    String password = account.getSslClientCertificatePassword();
    connector = ServerEndpoint.create(url, account.getCertificatePath(), password, null, toMode(account.isEnabled()));
    return connector;
  }

  @NotNull
  public static ContextRef repoUrl(AzureRepoId repoId) {
    // Joins the host name value, project slug and getHost() with "/_git/" between the last two;
    // for example "org", "proj" and "app" give "org/proj/_git/app".
    ContextRef repoUrl = ContextRef.of(repoId.getHostName().getValue() + "/" + repoId.getProjectSlug() + "/_git/" + repoId.getHost());
    return repoUrl;
  }

  /** The Azure DevOps configurations among the service's sites. */
  @NotNull
  public static List<AzureConfiguration> forService(@NotNull SiteIndex service) {
    // An existing configuration is returned as is. Otherwise only entries with an AzureRepoId are
    // kept and wrapped in one new configuration, or an empty list if there are none.
    if (service instanceof AzureConfiguration configuration) {
      return List.of(configuration);
    }
    final List<SiteEntry> sites = service.getSites().stream().filter(entry -> entry.getId() instanceof AzureRepoId).collect(Collectors.toList());
    return sites.isEmpty() ? List.of() : List.of(new AzureConfiguration(sites));
  }

  private AzureConfiguration(@NotNull List sites) {
    super(sites);
  }

  @Nullable
  private static RepoMatch findSites(@NotNull Location externalUrl, @NotNull Set allSites, boolean doLog) {
    if (isLogEnabled(doLog)) {
      log.debug(" ... url = " + externalUrl);
    }

    if (allSites.isEmpty()) {
      if (isLogEnabled(doLog)) {
        log.debug(" ... no site configure");
      }

      return null;
    }

    String extUrlHost = externalUrl.getHost(false);
    if (isLogEnabled(doLog)) {
      log.debug(" ... urlHost = " + extUrlHost);
    }

    if (extUrlHost == null) {
      if (isLogEnabled(doLog)) {
        log.debug(" ... urlHost = null");
      }

      return null;
    }

    ContextRef urlPath = externalUrl.getParsedPath();

    if (urlPath == null) {
      if (isLogEnabled(doLog)) {
        log.debug(" ... no url path.");
      }

      return null;
    }

    // matches collects authoritative sites: server sites, or cloud sites listing the organization.
    // visualStudioMatches collects cloud sites that do not list it.
    Map matches = new HashMap();
    Map visualStudioMatches = new HashMap();

    for (AzureProvider site : (Set<AzureProvider>) allSites) {
      // Cloud sites get a null siteUrl and so a null sitePath, which sends http(s) URLs down the
      // cloud parsing branch.
      Location siteUrl = AzureProvider.isCloud(site) ? null : AzureProvider.getServerUrl(site);
      ContextRef sitePath = siteUrl == null ? null : siteUrl.getParsedPath();
      // A fresh cursor for each site, because parsing consumes segments.
      PathSegmentCursor urlCursor = new PathSegmentCursor(urlPath);
      String urlScheme = StringUtil.nullIfEmpty(externalUrl.getScheme());
      String urlUser = externalUrl.getUserInfo();
      ContextRef project = null;
      ContextRef organization = null;
      ContextRef repository = null;

      // Scheme-less form with user info: a path such as "v3/org/proj/repo" yields version,
      // organization, project and repository in that order. This form skips the remaining-path
      // check further down.
      if (urlScheme == null && urlUser != null) {
        // URL without scheme but with user: expects user 'git', the version segment, then organization, project and repository
        if (!Objects.equals("git", urlUser)) {
          if (isLogEnabled(doLog)) {
            log.debug(" ... no valid user '" + urlUser + "'");
          }

          continue;
        }

        ContextRef version = urlCursor.next();
        if (!Objects.equals(apiVersion, version)) {
          if (isLogEnabled(doLog)) {
            log.debug(" ... no valid SSH-version '" + version + "'");
          }

          continue;
        }

        organization = urlCursor.next();
        project = urlCursor.next();
        repository = urlCursor.next();
      } else {
        // Schemes other than http, https and ssh leave all three parts null, so the site is logged
        // as not found below.
        if (!Objects.equals("https", urlScheme) && !Objects.equals("http", urlScheme)) {
          if (Objects.equals("ssh", urlScheme)) {
            // For ssh the organization comes from the user info, and the path must read project,
            // "_git", repository, for example user "org" with path "proj/_git/repo".
            organization = urlUser == null ? null : ContextRef.of(urlUser);
            project = urlCursor.next();
            if (!Objects.equals(gitSegment, urlCursor.next())) {
              log.debug(" ... '_git' not found");
              continue;
            }

            repository = urlCursor.next();
          }
        } else {

          if (sitePath == null) {
            boolean isVisualStudio = extUrlHost.toLowerCase().endsWith(".visualstudio.com");
            if (isVisualStudio) {
              organization = ContextRef.of(extUrlHost.substring(0, extUrlHost.indexOf(".")));
            } else {
              organization = urlCursor.next();
            }

            ContextRef first = urlCursor.next();
            if (!Objects.equals(gitSegment, first)) {
              project = first;
              first = urlCursor.next();
              if (!Objects.equals(gitSegment, first)) {
                if (isLogEnabled(doLog)) {
                  log.debug(" ... '_git' not found");
                }

                continue;
              }
            }

            repository = urlCursor.next();
            // When "_git" follows the organization directly, the repository name doubles as the
            // project name.
            if (project == null) {
              project = repository;
            }

            // On visualstudio.com hosts, a project that normalizes to the default collection name
            // is replaced by the repository name.
            if (isVisualStudio && project != null && defaultCollection.equals(project.normalize())) {
              if (isLogEnabled(doLog)) {
                log.debug(" ... '" + project + "' substituted by '" + repository + "'");
              }

              project = repository;
            }
          } else {

            // The server layout walks segments up to "_git", and each earlier segment shifts the
            // project into the organization. For example, "a/b/c/_git/r" gives organization b,
            // project c and repository r, while a single segment before "_git" leaves the
            // organization null.
            ContextRef next;
            for (next = urlCursor.next(); next != null; next = urlCursor.next()) {
              log.debug(" ... checking first-level '" + next + "'");
              if (Objects.equals(next, gitSegment)) {
                repository = urlCursor.next();
                log.debug(" ... repo '" + repository + "' found");
                break;
              }

              organization = project;
              project = next;
            }
          }

          // Any segment left after the repository rejects this site for the ssh and http(s) forms.
          if (!urlCursor.path.isEmpty()) {
            if (isLogEnabled(doLog)) {
              log.debug(" ... unexpected remaining path");
            }

            continue;
          }
        }
      }

      if (organization != null && project != null && repository != null) {
        String organizationName = organization.getName();
        // A server site must share the URL's host and its path must contain the URL path. The id's
        // host name is empty, so server sites with the same project and repository share one id.
        if (siteUrl != null) {
          if (!isSameUrl(siteUrl, externalUrl)) {
            if (isLogEnabled(doLog)) {
              log.debug(" ... hosts not equal");
            }

            continue;
          }

          if (sitePath == null || !sitePath.contains(urlPath)) {
            if (isLogEnabled(doLog)) {
              log.debug(" ... paths not equal");
            }

            continue;
          }

          if (isLogEnabled(doLog)) {
            log.debug(" ... site for '" + siteUrl + "' found.");
          }

          AzureRepoId id = new AzureRepoId(new HostName(""), project.getName(), repository.getName());
          List sites = (List)matches.computeIfAbsent(id, (key) -> {
            return new ArrayList();
          });
          sites.add(site);
        } else {
          // A cloud site only matches URLs on the dev.azure.com or visualstudio.com roots.
          if (!isSameUrl(azureDevUrl, externalUrl) && !isSameUrl(visualStudioUrl, externalUrl)) {
            if (isLogEnabled(doLog)) {
              log.debug(" ... hosts not equal");
            }

            continue;
          }

          AzureRepoId id = new AzureRepoId(new HostName(organizationName), project.getName(), repository.getName());
          // The organization decides the category: listed in the site's names means authoritative,
          // otherwise general.
          if (site.getSites().contains(organizationName)) {
            if (isLogEnabled(doLog)) {
              log.debug(" ... site for '" + organizationName + "' at '" + azureDevUrl + "' found.");
            }

            List sites = (List)matches.computeIfAbsent(id, (key) -> {
              return new ArrayList();
            });
            sites.add(site);
          } else {
            if (isLogEnabled(doLog)) {
              log.debug(" ... general site at '" + azureDevUrl + "' found.");
            }

            List sites = (List)visualStudioMatches.computeIfAbsent(id, (key) -> {
              return new ArrayList();
            });
            sites.add(site);
          }
        }
      } else if (isLogEnabled(doLog)) {
        log.debug(" ... organization/project/repo not found");
      }
    }

    // Each map must resolve to exactly one id. Two or more ids give null with a warning, so an
    // ambiguous authoritative map falls back to the general one.
    RepoMatch selectedMatch = selectSite(matches, true, externalUrl);
    RepoMatch selectedVisualStudioMatch = selectSite(visualStudioMatches, false, externalUrl);
    // When both maps agree on the id and auto-detect is off, both site lists are merged with
    // authoritative sites first. Otherwise the authoritative match wins over the general one,
    // which with the default setting drops the general sites.
    if (selectedMatch != null && selectedVisualStudioMatch != null && selectedMatch.id.equals(selectedVisualStudioMatch.id) && !autoDetectProperty.getValue()) {
      List sites = Lists.concat(new List[]{selectedMatch.sites, selectedVisualStudioMatch.sites});
      return new RepoMatch((AzureRepoId)selectedMatch.id, sites);
    } else if (selectedMatch != null) {
      return selectedMatch;
    } else if (selectedVisualStudioMatch != null) {
      return selectedVisualStudioMatch;
    } else {
      if (isLogEnabled(doLog)) {
        log.debug(" ... hosts not equal");
      }

      return null;
    }
  }

  @Nullable
  private static RepoMatch selectSite(@NotNull Map allSites, boolean isAuthoritative, @NotNull Location extUrl) {
    Set allIds = allSites.keySet();
    if (allIds.isEmpty()) {
      return null;
    } else if (allIds.size() >= 2) {
      log.warn("Repository id for " + extUrl + " is not unique: " + allIds);
      return null;
    } else {
      AzureRepoId id = (AzureRepoId)allIds.iterator().next();
      List sites = (List)allSites.get(id);
      return new RepoMatch(id, (List)sites.stream().map((site) -> {
        return new SiteMatch((AzureProvider)site, isAuthoritative);
      }).collect(Collectors.toList()));
    }
  }

  /**
   * For server sites the host must equal the site's host exactly, and the path is taken relative
   * to the site URL. For cloud sites the lower-cased host is checked against the Azure hosts. With
   * no logger, the answer rests on this host check alone.
   */
  private static boolean matchesAccount(@NotNull Location externalUrl, @NotNull AzureProvider site, @Nullable Logger log) {
    String extUrlHost = externalUrl.getHost(false);
    if (extUrlHost == null) {
      return false;
    }

    ContextRef urlPath;
    boolean isCloud = AzureProvider.isCloud(site);
    if (!isCloud) {
      Location siteUrl = AzureProvider.getServerUrl(site);
      if (!Objects.equals(siteUrl.getHost(false), extUrlHost)) {
        return false;
      } else {
        urlPath = externalUrl.findRelative(siteUrl);
      }
    } else {
      String lowerHost = extUrlHost.toLowerCase();
      if (!Objects.equals(lowerHost, "dev.azure.com") && !lowerHost.endsWith(".visualstudio.com")) {
        return false;
      } else {
        urlPath = externalUrl.getParsedPath();
      }
    }

    if (log == null) {
      return true;
    } else if (urlPath == null) {
      log.debug("Azure account '" + site.getValue() + "' does not match (no path)");
      return false;
    } else {
      String lowerHost = extUrlHost.toLowerCase();
      String firstLevelName;
      if (isCloud && lowerHost.endsWith(".visualstudio.com")) {
        firstLevelName = extUrlHost.substring(0, extUrlHost.indexOf("."));
      } else {
        ContextRef firstLevel = urlPath.getFirstLevel();
        if (firstLevel == null) {
          log.debug("Azure account '" + site.getValue() + "' does not match (no first level path)");
          return false;
        }

        firstLevelName = firstLevel.getValue();
      }

      boolean matches = !isCloud || site.getSites().contains(firstLevelName);
      if (!matches) {
        log.debug("Azure account '" + site.getValue() + "' does not match ('" + firstLevelName + "' vs. '" + site.getSites().stream().sorted().collect(Collectors.joining(",")) + "')");
      }

      return matches;
    }
  }

  /**
   * Logging goes ahead when the logger reports itself enabled, or when the caller asked for it and
   * debug output is on.
   */
  private static boolean isLogEnabled(boolean doLog) {
    return log.isEnabled() || doLog && log.isDebugEnabled();
  }
}
