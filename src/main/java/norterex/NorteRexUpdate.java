package norterex;

/**
 * The update check of NorteRex itself.
 */
public final class NorteRexUpdate
{
	public static final String PRODUCT = "norterex";

	private NorteRexUpdate()
	{
	}
}
