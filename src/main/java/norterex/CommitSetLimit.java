package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps a commit walk going until it has passed all commits of the set; from then on the other limit decides.
 */
public class CommitSetLimit implements CommitLimit {

	private final Set<ObjectId> pending;

	private final CommitLimit limit;

	public CommitSetLimit(@NotNull final CommitSet set, @NotNull final CommitLimit limit) {
		this.pending = new HashSet<>(set.getIds());
		this.limit = limit;
	}

	@Override
	public boolean isLimitReached(final ObjectId commitId, final ObjectId[] parentIds, final boolean isFirst) {
		pending.remove(commitId);
		// the other limit sees every commit, so that a counting limit counts them all
		final boolean reached = limit.isLimitReached(commitId, parentIds, isFirst);
		return pending.isEmpty() && reached;
	}

	@Override
	public String toString() {
		return "setLimit(" + pending.size() + "," + limit + ")";
	}
}
