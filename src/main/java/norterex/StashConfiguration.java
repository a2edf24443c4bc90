package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps the remotes of a repository to the Stash sites they belong to.
 */
public class StashConfiguration extends SiteIndex
{
    /**
     * Debug output is written only when both the details flag and the debug level are on.
     */
    private static final Logger LOG = LoggerFactory.getLogger("norterex.stash.config");

    /**
     * Creates a configuration for Stash repositories using the remotes in the specified
     * Git instance.
     *
     * @param remoteInfo   The {@link RemoteInfo} whose remote entries are checked, not null.
     * @param repositories The remote sites to search for possible repositories, not null.
     * @return The {@link StashConfiguration}, or null if none could be generated.
     */
    public static @Nullable StashConfiguration forRepositories(final @NotNull RemoteInfo remoteInfo, final @NotNull Set repositories, final boolean details)
    {
        if (details)
            if (LOG.isDebugEnabled())
                LOG.debug("Creating configuration ... ");

        final List<SiteEntry> tmp = new ArrayList();

        // Remotes without a URL, or with no matching site, are skipped. Matches keep the order of
        // the remote entries.
        for (final RefStorage ref : remoteInfo.getRemoteEntries())
        {
            final Location url = ref.getRemoteUrl();
            if (url == null)
                continue;

            final RepoMatch match = matchSite(url, repositories, details);
            if (match == null)
                continue;

            tmp.add(new SiteEntry(ref, match));
        }

        // No matches give null, never an empty configuration.
        return tmp.size() > 0 ? new StashConfiguration(tmp) : null;
    }

    /**
     * Finds the {@link BitbucketServerRepoId} for the specified url in the configuration.
     *
     * @param sourceUrl    The {@link Location}, not null.
     * @param repositories The remote sites to search through, not null.
     * @return The repository {@link BitbucketServerRepoId}, or null if none could be found.
     */
    public static @Nullable BitbucketServerRepoId findRepositoryId(final @NotNull Location sourceUrl, final @NotNull Set repositories, final boolean details)
    {
        final RepoMatch match = matchSite(sourceUrl, repositories, details);
        return match != null ? (BitbucketServerRepoId)match.id : null;
    }

    /**
     * Returns the first site whose root URL matches, paired with the repository path. For ssh that
     * is the URL's whole path; otherwise it is the path relative to the site's root path. Returns
     * null when nothing matches.
     */
    public static @Nullable ApiPair findSite(final @NotNull Location sourceUrl, final @NotNull Set repositories, final boolean details)
    {
        if (details)
            if (LOG.isDebugEnabled())
                LOG.debug(" ... url = " + sourceUrl);

        final String urlHost = sourceUrl.getHost(false);
        if (details)
            if (LOG.isDebugEnabled())
                LOG.debug(" ... urlHost = " + urlHost);
        // Without a host no site can match, so null is returned at once.
        if (urlHost == null)
        {
            if (details)
                if (LOG.isDebugEnabled())
                    LOG.debug(" ... urlHost = null");
            return null;
        }

        // The first matching site wins. When several match, the Set's iteration order decides
        // which one.
        for (final BitbucketIdentity site : (Set<BitbucketIdentity>) repositories)
        {
            final Location rootUrl = site.getLocation();
            if (rootUrl == null)
            {
                if (details)
                    if (LOG.isDebugEnabled())
                        LOG.debug(" ... no root URL configured");
                continue;
            }

            if (details)
                if (LOG.isDebugEnabled())
                    LOG.debug(" ... checking site for " + rootUrl);

            if (!isSameUrl(sourceUrl,rootUrl))
            {
                if (details)
                    if (LOG.isDebugEnabled())
                        LOG.debug(" ... hosts not equal");
                continue;
            }

            // For ssh URLs the root URL's path is not applied, and the whole path is returned as
            // is.
            if ("ssh".equalsIgnoreCase(sourceUrl.getScheme()))
            {
                final ContextRef path = sourceUrl.getParsedPath();
                if (path == null)
                {
                    LOG.debug(" ... SSH url, path is null");
                    continue;
                }

                if (details)
                    if (LOG.isDebugEnabled())
                        LOG.debug(" ... SSH url, path=" + path);

                return new ApiPair(path,site);
            }

            final ContextRef path = sourceUrl.getParsedPath();
            if (path == null)
            {
                LOG.debug(" ... path is null");
                continue;
            }

            final ContextRef rootUrlPath = rootUrl.getParsedPath();
            if (rootUrlPath == null)
            {
                LOG.debug(" ... rootUrlPath is null");
                continue;
            }

            final ContextRef relativePath = path.relativize(rootUrlPath);
            if (details)
                if (LOG.isDebugEnabled())
                    LOG.debug(" ... relativePath=" + relativePath);

            // A path outside the site's root path does not match this site, so the next site is
            // tried.
            if (relativePath == null) // path is not below rootUrlPath
                continue;

            if (details)
                if (LOG.isDebugEnabled())
                    LOG.debug(" ... site " + site + " found.");
            return new ApiPair(relativePath, site);
        }

        if (details)
            if (LOG.isDebugEnabled())
                LOG.debug(" ... no site found.");

        return null;
    }

    /**
     * Creates the {@link RepositoryLocation} for the specified configuration.
     *
     * @throws GitException If the edition is non-commercial
     */
    public static @NotNull RepositoryLocation create(@NotNull BitbucketAccount account, @NotNull Node node) throws GitException
    {
        // The account URL must not be null here.
        final Location sourceUrl    = Assertions.notNull(account.getUrl());
        final String name = account.getName();
        // The edition check in RepositoryLocation.create can throw here.
        return RepositoryLocation.create(sourceUrl, account.getCertificatePath(), name, toMode(account.isSshEnabled()),node);
    }

    /**
     * Only forRepositories calls this, and it always passes a non-empty list.
     */
    private StashConfiguration(final @NotNull List tmp)
    {
        super(tmp);
    }

    private static @Nullable RepoMatch matchSite(final @NotNull Location sourceUrl, final @NotNull Set repositories, final boolean details)
    {
        if (details)
            if (LOG.isDebugEnabled())
                LOG.debug(" for " + sourceUrl);

        /* We always use rootUrl to match the site */
        ApiPair apiPair = findSite(sourceUrl,repositories,details);
        if (apiPair == null)
        {
            if (details)
                if (LOG.isDebugEnabled())
                    LOG.debug(" ... null");

            return null;
        }

        // The pair's elements are cast: first is the path and second is the site.
        final ProviderSite site = (ProviderSite)apiPair.second;
        String relativeString = ((ContextRef)apiPair.first).getRelativePath();
        if (details)
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug(" ... site=" + site);
                LOG.debug(" ... relativeString=" + relativeString);
            }
        }

        // The suffix is removed once and is case-sensitive, so "PROJ/repo.git" becomes "PROJ/repo"
        // but ".GIT" stays.
        if (relativeString.endsWith(".git"))
            relativeString = relativeString.substring(0, relativeString.length() - ".git".length());

        final BitbucketServerRepoId repositoryRef = toRepositoryId(ContextRef.of(relativeString));
        if (details)
            if (LOG.isDebugEnabled())
                LOG.debug(" ... repositoryId=" + repositoryRef);
        // A path with no parent segment does not name a repository.
        if (repositoryRef == null)
            return null;

        return new RepoMatch(repositoryRef, List.of(new SiteMatch(site,false)));
    }

    /**
     * Turns a repo path (project/repository) into an ID.
     *
     * @param relativePath The path to the repository, not null.
     * @return The ID, or null if the path isn't in the correct format.
     */
    private static @Nullable BitbucketServerRepoId toRepositoryId(final @NotNull ContextRef relativePath)
    {
        final ContextRef parent = relativePath.getParent();
        if (parent == null)
            return null;

        // The project comes from the parent's name and the repository from this path's name, e.g.
        // "PROJ/repo" gives (PROJ, repo).
        return new BitbucketServerRepoId(parent.getName(),relativePath.getName());
    }
}
