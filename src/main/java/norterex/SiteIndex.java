package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maintains associations between {@link ProviderSite}s and {@link RepoId}s.
 */
public class SiteIndex {

  /**
   * Retrieves the IDs of all entries of the index.
   *
   * @param index The index to query.
   */
  public static @NotNull List<RepoId> getIds(@NotNull SiteIndex index) {
    List<RepoId> results = new ArrayList<RepoId>();
    // Results follow the index order, and duplicates are kept.
    for (SiteEntry entry : index.getSites()) {
      results.add(entry.getId());
    }
    return results;
  }

  /**
   * Finds the ID (if any) associated with the specified source.
   */
  public static @Nullable RepoId findId(
      @NotNull SiteIndex index, @NotNull LocationSource source
  ) {
    // In index order, the first matching entry wins.
    for (SiteEntry entry : index.getSites()) {
      if (LocationMatcher.matches(entry.getSite(), source)) {
        return entry.getId();
      }
    }
    return null;
  }

  /**
   * Lower-cases a host name, drops a trailing colon and keeps only the
   * last two labels of the name.
   *
   * @param url The host to normalize.
   */
  public static @Nullable String normalizeUrl(@Nullable String url) {
    return stripUrl(null, url, false);
  }

  /**
   * Checks whether two locations refer to the same host. For example, this
   * will be true when comparing "http://www.foo.com:80/" to "foo.com".
   */
  public static boolean isSameUrl(@NotNull Location location1, @NotNull Location location2) {
    String scheme1 = location1.getScheme();
    String scheme2 = location2.getScheme();
    // When the schemes differ, ports cannot be compared, so both are dropped. With the same
    // scheme, a port is dropped only if it is that scheme's default.
    boolean defaultsIndicative = !Objects.equals(scheme1, scheme2);
    String url1 = stripUrl(scheme1, location1.getHost(false), defaultsIndicative);
    String url2 = stripUrl(scheme2, location2.getHost(false), defaultsIndicative);
    return Objects.equals(url1, url2);
  }

  public static UrlScheme toMode(boolean ssh) {
    return ssh ? UrlScheme.SSH : UrlScheme.HTTPS;
  }

  /**
   * Finds one or more sites associated with the specified location.
   */
  protected static @Nullable RepoMatch findMatches(
      @NotNull Location location, @NotNull List<? extends ProviderSite> sites,
      @NotNull Predicate<ProviderSite> selector,
      @NotNull Function<ProviderSite,String> externalUrl,
      Function<FilePath,RepoId> id, @NotNull Logger log, boolean isDebug
  ) {
    String prefix = location.getUserInfo();
    List<SiteMatch> matches = new ArrayList<>();
    Set<FilePath> paths = new HashSet<>();
    for (ProviderSite site : sites) {
      if (!selector.test(site)) {
        // Filtered out.
        continue;
      } else if (isDebug) {
        log.debug(" ... site " + site + " found.");
      }
      // The path does not depend on the site. The set detects whether the location returns
      // different paths across calls.
      FilePath path = (FilePath) location.getParsedPath();
      if (path == null) {
        // We can't do anything without a path.
        continue;
      } else {
        paths.add(path);
      }
      FilePath parent = path.getParent();
      // A path with no parent cannot be checked against a URL, so the match is never URL-specific.
      if (parent == null) {
        matches.add(new SiteMatch(site, false));
      } else {
        String url = externalUrl.apply(site);
        // A match is URL-specific when the user info or the parent directory name equals the
        // site's external URL.
        if (Objects.equals(prefix, url)) {
          matches.add(new SiteMatch(site, true));
        } else if (Objects.equals(parent.getName(), url)) {
          matches.add(new SiteMatch(site, true));
        } else {
          matches.add(new SiteMatch(site, false));
        }
      }
    }
    // This is empty when no site passed the selector or the location had no path.
    if (paths.isEmpty()) {
      return null;
    } else if (paths.size() > 1) {
      log.warn("Multiple paths; this should not be possible: " + paths);
      return null;
    } else {
      FilePath path = paths.iterator().next();
      // The id function may return null, which yields no match.
      RepoId repoId = id.apply(path);
      if (repoId == null) {
        log.warn("Can't create repository id for path '" + path + "'");
        return null;
      } else {
        return new RepoMatch(repoId, matches);
      }
    }
  }

  public List<SiteEntry> getSites() {
    // The view is read-only, but it reflects later changes to the list given to the constructor.
    return Collections.unmodifiableList(sites);
  }

  public List<SiteEntry> getAssignments() {
    return getSites();
  }

  protected SiteIndex(@NotNull List<SiteEntry> sites) {
    this.sites = sites;
  }

  private static @Nullable String stripUrl(
      @Nullable String scheme, @Nullable String url, boolean defaultsIndicative
  ) {
    if (url == null) {
      return null;
    }
    url = url.toLowerCase();
    // Only the first colon is taken as the port separator. A colon at position 0 is not treated as
    // a port.
    int port = url.indexOf(":");
    if (port > 0 && scheme != null) {
      try {
        int p = Integer.parseInt(url.substring(port + 1));
        int std;
        switch (scheme) {
          case "http":
            std = 80;
            break;
          case "https":
            std = 443;
            break;
          case "ssh":
            std = 22;
            break;
          default:
            std = -1;
        }
        // A default port such as 80 for http is treated like no port.
        if (p == std) {
          defaultsIndicative = true;
        }
      } catch (NumberFormatException ex) {
        // Not an issue here.
      }
    }
    // A non-default port is kept unless defaults are indicative. An empty port, as in "foo.com:",
    // is always removed.
    if (defaultsIndicative || port == url.length() - 1) {
      // Remove the ":80" or similar, or an empty port.
      url = port < 0 ? url : url.substring(0, port);
    }
    // Keep only the last two labels of the host name.
    int p = url.lastIndexOf('.');
    p = url.lastIndexOf('.', p - 1);
    url = p < 0 ? url : url.substring(p + 1, url.length());
    return url;
  }

  private final List<SiteEntry> sites;

}
