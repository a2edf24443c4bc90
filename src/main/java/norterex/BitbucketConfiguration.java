/*
 * Maps a checkout's remotes to Bitbucket repositories. Each remote location is checked for a host
 * and for matching the fixed Bitbucket URL, then passed with the configured sites to findMatches,
 * which uses toRepository to turn a URL path into an owner and slug. Matching remotes are paired
 * with their results as SiteEntry values for the SiteIndex base. Debug logging is gated on both a
 * caller flag and the logger level.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BitbucketConfiguration extends SiteIndex {

	public static final Location BITBUCKET_URL=Location.parse("http:"+"//bitbucket.org");

	private static final Logger LOG=LoggerFactory.getLogger("norterex.bitbucket.config");

	/**
	 *
	 * @param remoteInfo remote info
	 * @param sites the sites to match the remotes against.
	 * @return BitbucketConfiguration or <code>null</code> if not an BITBUCKET_URL repository.
	 */
	@Nullable
	public static BitbucketConfiguration createConfiguration(@NotNull final RemoteInfo remoteInfo,
	                                                         @NotNull final List<SiteDescriptor> sites,
	                                                         final boolean debugEnabled)
	{
		if (debugEnabled && LOG.isDebugEnabled()) {LOG.debug("Creating configuration ... ");}
		final List<SiteEntry> repoInfos=new ArrayList<>();
		// Remotes with no location or no match are skipped, so when none match the result is null
		// rather than an empty configuration.
		for (final RefStorage remote:remoteInfo.getRemoteEntries()) {
			final Location url=remote.getLocation();
			if (url==null) {continue;}
			final RepoMatch info=findRepositoryInfo(url,sites,debugEnabled);
			if (info==null) {continue;}
			repoInfos.add(new SiteEntry(remote,info));
		}
		return (repoInfos.size()>0)?new BitbucketConfiguration(repoInfos):null;
	}

	@Nullable
	public static BitbucketRepository findRepository(@NotNull final Location url, @NotNull final SiteDescriptor site, final boolean debugEnabled) {
		final RepoMatch info=findRepositoryInfo(url,List.of(site),debugEnabled);
		return (info==null)?null:(BitbucketRepository)info.id;
	}

	@NotNull
	public static BitbucketSite createSite(@NotNull final SiteDescriptor site) {
		// The site name is left null; only the site's location feeds the scheme.
		return BitbucketSite.create(null, UrlScheme.fromUrl(site.getLocation()));
	}

	private BitbucketConfiguration(@NotNull final List<SiteEntry> list) {
		super(list);
	}

	@Nullable
	private static RepoMatch findRepositoryInfo(@NotNull final Location url, @NotNull final List<SiteDescriptor> sites, final boolean debugEnabled) {
		if (debugEnabled && LOG.isDebugEnabled()) {LOG.debug(" ... url = "+url);}
		final String urlHost=url.getHost(false);
		if (debugEnabled && LOG.isDebugEnabled()) {LOG.debug(" ... urlHost = "+urlHost);}
		if (urlHost==null) {
			if (debugEnabled && LOG.isDebugEnabled()) {LOG.debug(" ... urlHost = null");}
			return null;
		}
		// Only URLs matching BITBUCKET_URL go on; the filter accepts every site, and each site is
		// keyed by its name.
		if (isSameUrl(url,BITBUCKET_URL)) {
			return findMatches(url,sites,site -> true,site->site.getName(),path->toRepository(path),LOG,isDebugEnabled(debugEnabled));
		} else {
			if (debugEnabled && LOG.isDebugEnabled()) {LOG.debug(" ... no site found.");}
			return null;
		}
	}

	private static boolean isDebugEnabled(final boolean parameterEnabled) {
		// Trace level turns logging on whatever the flag says; debug level also needs the flag.
		return (LOG.isTraceEnabled() || parameterEnabled && LOG.isDebugEnabled());
	}

	@Nullable
	private static BitbucketRepository toRepository(@NotNull final ContextRef path) {
		if (path.isEmpty()) {return null;}
		// The path needs a non-empty owner parent and a non-empty level below it; shorter paths
		// give null.
		final ContextRef ownerPath=Assertions.notNull(path.getParent());
		if (ownerPath.isEmpty()) {return null;}
		final ContextRef repoPath=path.relativize(ownerPath).getFirstLevel();
		if (repoPath==null || repoPath.isEmpty()) {return null;}
		String name=repoPath.getName();
		// The suffix test ignores case, so Tool.GIT becomes Tool, and the repository constructor
		// then lowercases it to tool.
		if (name.toLowerCase().endsWith(".git")) {
			name=name.substring(0,name.length()-".git".length());
		}
		return new BitbucketRepository(ownerPath.getName(),name);
	}

}
