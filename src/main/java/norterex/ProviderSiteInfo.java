/*
 * Describes one configured provider site; the default methods are aliases that return getUuid,
 * getSiteContext and getProvider under other names.
 */
package norterex;

import java.util.UUID;

public interface ProviderSiteInfo
{
	HostingType getProvider();

	RepoId getId();

	SiteEntry getLocation();

	SiteIndex getAuthentication();

	RepositoryRef getSiteContext();

	CommitUrlFactory getSettings();

	SiteVisibility getVisibility();

	UUID getUuid();

	default UUID getProviderId()
	{
		return getUuid();
	}

	default RepositoryRef getProviderSite()
	{
		return getSiteContext();
	}

	default HostingType getHostingType()
	{
		return getProvider();
	}
}
