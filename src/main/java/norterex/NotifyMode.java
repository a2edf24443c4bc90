/*
 * Notification levels; merge keeps the stronger one, with DEFAULT above SILENT above NONE.
 */
package norterex;

public enum  NotifyMode
{
	NONE,
	DEFAULT,
	SILENT;

	public static NotifyMode merge (NotifyMode a, NotifyMode b)
	{
		if (a==DEFAULT || b==DEFAULT)
		{
			return DEFAULT;
		}

		if (a==SILENT || b==SILENT)
		{
			return SILENT;
		}

		return NONE;
	}

	public boolean isEnabled()
	{
		return this!=NONE;
	}
}
