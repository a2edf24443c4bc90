package norterex;

/**
 * Tells a commit walk where to stop.
 */
public interface CommitLimit {
	boolean isLimitReached(ObjectId commitId, ObjectId[] parentIds, boolean isFirst);
}
