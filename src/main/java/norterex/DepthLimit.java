package norterex;

/**
 * Reached once a commit walk has passed the given number of commits.
 */
public class DepthLimit implements CommitLimit {

	private final int depth;

	private int count;

	public DepthLimit(final int depth) {
		this.depth = depth;
	}

	@Override
	public boolean isLimitReached(final ObjectId commitId, final ObjectId[] parentIds, final boolean isFirst) {
		if (count < depth) {
			count++;
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "depth(" + depth + ")";
	}
}
