package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Lets a commit walk pass the commits of the set; any other commit reaches the limit.
 */
public class CommitSet implements CommitLimit {

	private final Set<ObjectId> ids;

	public CommitSet(@NotNull final Set<ObjectId> ids) {
		this.ids = Set.copyOf(ids);
	}

	@NotNull
	public Set<ObjectId> getIds() {
		return ids;
	}

	@Override
	public boolean isLimitReached(final ObjectId commitId, final ObjectId[] parentIds, final boolean isFirst) {
		return !ids.contains(commitId);
	}

	@Override
	public String toString() {
		return "set(" + ids.size() + ")";
	}
}
