package norterex;

/**
 * ProviderSelection filters BUGTRAQ entries out of its non-bugtraq lists.
 */
public enum SiteVisibility
{
	/**
	 * Regular site (shown in site list).
	 */
	FULL,

	/**
	 * Site used as bugtraq provider only (not shown in site list).
	 */
	BUGTRAQ
}
