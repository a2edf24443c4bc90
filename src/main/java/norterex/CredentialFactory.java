package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the GitHub repository and account data that belong to a remote location; an instance assigns the remotes of a
 * repository to the GitHub repositories on the servers of the accounts.
 */
public final class CredentialFactory extends SiteIndex {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.github.config");

    private CredentialFactory(@NotNull List<SiteEntry> entries) {
        super(entries);
    }

    /** The GitHub repositories of the remotes on the servers of the sites or accounts; null when no remote is on one. */
    @Nullable
    public static CredentialFactory select(@NotNull RemoteInfo remotes, @NotNull List accounts, boolean verbose) {
        final List<SiteEntry> entries = new ArrayList<>();
        for (RefStorage remote : remotes.getRemoteEntries()) {
            final Location location = remote.getUrl();
            if (location == null) {
                continue;
            }
            RepoSettings repository = null;
            final List<SiteMatch> matches = new ArrayList<>();
            for (Object site : accounts) {
                // a site of the hosting settings names its server, an account without one is on github.com
                final Location server = site instanceof GitHubConfig config ? config.getHost()
                                        : site instanceof GitHubCredentials account ? account.getServerLocation() : null;
                final RepoSettings settings = site instanceof GitHubConfig || site instanceof GitHubCredentials
                                              ? parseRepository(location, server != null ? server : OAuthApp.DEFAULT.getWebUrl(), false) : null;
                if (settings != null) {
                    repository = settings;
                    matches.add(new SiteMatch((ProviderSite) site, server != null));
                }
            }
            if (verbose && LOG.isDebugEnabled()) {
                LOG.debug(" ... " + location + " -> " + repository);
            }
            if (repository != null) {
                entries.add(new SiteEntry(remote, new RepoMatch(repository, matches)));
            }
        }
        return entries.isEmpty() ? null : new CredentialFactory(entries);
    }

    @Nullable
    public static CredentialFactory createConfig(@NotNull RemoteInfo remotes, @NotNull List credentials, boolean verbose) {
        return select(remotes, credentials, verbose);
    }

    /** The server of the account; a GitHub Enterprise server needs the commercial edition. */
    @NotNull
    public static OAuthApp create(@NotNull GitHubCredentials credentials, @NotNull Node node) throws GitException {
        return getAppConfig(credentials, () -> node.getType().isCommercial() ? LicenseKind.professional : LicenseKind.hobby);
    }

    @NotNull
    public static OAuthApp createOAuthApp(@NotNull GitHubCredentials credentials, @NotNull Node node) throws GitException {
        return create(credentials, node);
    }

    /** The server of the account, reached through the proxy settings; a GitHub Enterprise server stays refused here. */
    @NotNull
    public static OAuthApp createApi(@NotNull GitHubCredentials credentials, @NotNull ProxySettings proxySettings) throws GitException {
        return getAppConfig(credentials, () -> LicenseKind.hobby);
    }

    /** The server of the account; a GitHub Enterprise server needs a professional licence. */
    @NotNull
    public static OAuthApp getAppConfig(@NotNull GitHubCredentials credentials, @NotNull Supplier<LicenseKind> licenseKind) throws GitException {
        final Location server = credentials.getServerLocation();
        final Location web = OAuthApp.DEFAULT.getWebUrl();
        if (server == null || Objects.equals(server.getHost(true), web.getHost(true))) {
            return new OAuthApp(web, null, null, null, null, null, null, UrlScheme.HTTPS);
        }
        if (licenseKind.get() != LicenseKind.professional) {
            throw new GitException("GitHub Enterprise servers need a professional licence.");
        }
        return new OAuthApp(server, null, null, null, null, null, null, UrlScheme.fromUrl(server));
    }

    /** The repository of a path {@code owner/name[/...]} of a GitHub server, null for a shorter path. */
    @Nullable
    public static RepoId fromSubPath(@NotNull ContextRef subPath) {
        final String[] segments = subPath.getSegments();
        return segments.length < 2 ? null : new RepoSettings(segments[0], segments[1].endsWith(".git") ? segments[1].substring(0, segments[1].length() - 4) : segments[1]);
    }

    /**
     * The repository {@code owner/name} of a location on the given server, or null if the location is on another
     * server or names no repository.
     */
    @Nullable
    public static RepoSettings parseRepository(@NotNull Location location, @Nullable Location server, boolean keepPort) {
        if (server != null && !(keepPort ? Objects.equals(location.getHost(false), server.getHost(false)) : SiteIndex.isSameUrl(location, server))) {
            return null;
        }
        return toRepoSettings(location);
    }

    /** The repository of the location if the account lists it (by its full name), otherwise null. */
    @Nullable
    public static RepoSettings findRepoSettings(@NotNull Location location, @NotNull List<String> listing, boolean keepPort) {
        final RepoSettings settings = toRepoSettings(location);
        if (settings == null) {
            return null;
        }
        for (String fullName : listing) {
            if (fullName.equalsIgnoreCase(settings.getFullName())) {
                return settings;
            }
        }
        return null;
    }

    @Nullable
    private static RepoSettings toRepoSettings(@NotNull Location location) {
        String path = location.getPath(false);
        if (path == null) {
            return null;
        }
        path = path.replaceAll("^/+|/+$", "");
        if (path.endsWith(".git")) {
            path = path.substring(0, path.length() - 4);
        }
        final int slash = path.lastIndexOf('/');
        if (slash <= 0 || slash == path.length() - 1) {
            return null;
        }
        final int ownerStart = path.lastIndexOf('/', slash - 1) + 1;
        return new RepoSettings(path.substring(ownerStart, slash), path.substring(slash + 1));
    }
}
