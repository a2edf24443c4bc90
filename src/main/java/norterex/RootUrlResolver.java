/*
 * Maps a provider site to its root location.
 */
package norterex;

interface RootUrlResolver
{
	Location getRootUrl(ProviderSite s);
}
