package norterex;

/**
 * The update check of DeepGit, which comes with NorteRex.
 */
public final class DeepGitUpdate
{
	public static final String PRODUCT = "deepgit";

	private DeepGitUpdate()
	{
	}
}
