/*
 * Combines two commit limits so the limit counts as reached only when both report it, passing each
 * query unchanged to both.
 */
package norterex;

public class AndCommitLimit implements CommitLimit {

	private final CommitLimit left;

	private final CommitLimit right;

	public AndCommitLimit(final CommitLimit left, final CommitLimit right) {
		this.left = left;
		this.right = right;
	}

	@Override
	public boolean isLimitReached(final ObjectId commitId, final ObjectId[] parentIds, final boolean isFirst) {
		// The non-short-circuit & always evaluates right as well, so both limits see every commit
		// even when left is already false.
		return left.isLimitReached(commitId, parentIds, isFirst) & right.isLimitReached(commitId, parentIds, isFirst);
	}

	@Override
	public String toString() {
		return "and(" + left + "," + right + ")";
	}
}
