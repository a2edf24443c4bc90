package norterex;

/**
 * Does what the user chose of the two ways to pull: fast-forward only, or merge.
 */
abstract class ChoiceHandler
{
	protected abstract void pullFastForward();

	protected abstract void pullMerge();
}
