/*
 * Bundles what is known about one candidate repository on a hosting site and exposes it through
 * ProviderSiteInfo. Several interface getters read fields with other names: getProvider returns
 * hostingType, getAuthentication returns siteIndex, getSettings returns urlFactory and getLocation
 * returns entry. getId and getUuid are derived from entry and site. The provider, linkFactory and
 * confidence fields have no getter here; confidence appears only in toString.
 */
package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * A repository of a hosting site that a commit may link to, with how sure the match is.
 */
final class Candidate implements ProviderSiteInfo
{
	@NotNull
	final HostingType hostingType;
	@NotNull
	final Provider provider;
	final Location path;
	@NotNull
	final RepositoryRef site;
	@NotNull
	final SiteIndex siteIndex;
	@NotNull
	final SiteEntry entry;
	@NotNull
	final ConfidenceLevel confidence;
	@NotNull
	final CommitUrlFactory urlFactory;
	@NotNull
	final LinkFactory linkFactory;
	@NotNull
	final SiteVisibility visibility;

	Candidate(@NotNull HostingType hostingType, @NotNull Provider provider, Location path, @NotNull RepositoryRef site, @NotNull SiteIndex siteIndex,
		@NotNull SiteEntry entry, @NotNull ConfidenceLevel confidence, @NotNull CommitUrlFactory urlFactory, @NotNull LinkFactory linkFactory,
		@NotNull SiteVisibility visibility)
	{
		this.hostingType = hostingType;
		this.provider = provider;
		this.path = path;
		this.site = site;
		this.siteIndex = siteIndex;
		this.entry = entry;
		this.confidence = confidence;
		this.urlFactory = urlFactory;
		this.linkFactory = linkFactory;
		this.visibility = visibility;
	}

	public Location getPath()
	{
		return path;
	}

	@Override
	public HostingType getProvider()
	{
		return hostingType;
	}

	@Override
	public RepoId getId()
	{
		return entry.getId();
	}

	@Override
	public SiteEntry getLocation()
	{
		return entry;
	}

	@Override
	public SiteIndex getAuthentication()
	{
		return siteIndex;
	}

	@Override
	public RepositoryRef getSiteContext()
	{
		return site;
	}

	@Override
	public CommitUrlFactory getSettings()
	{
		return urlFactory;
	}

	@Override
	public SiteVisibility getVisibility()
	{
		return visibility;
	}

	@Override
	public UUID getUuid()
	{
		// Candidates built on the same site object report the same UUID.
		return site.getId().getUuid();
	}

	@Override
	public String toString()
	{
		// For example: the hosting type, the site name, then confidence and visibility in
		// parentheses.
		return hostingType + " " + site.getName() + " (" + confidence + ", " + visibility + ")";
	}
}
