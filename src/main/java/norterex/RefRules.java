/*
 * Value object for ref filtering rules: branch, tag, remote and pinned sets plus an integer limit,
 * all five used by equals and hashCode. withBranches derives a copy with only the branch set
 * replaced.
 */
package norterex;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RefRules {
	private final Set branches;
	@NotNull
	private final Set tags;
	private final Set remotes;
	@NotNull
	private final Set pinned;

	private final int limit;

	@NotNull
	public static RefRules withBranches(@NotNull RefRules filter, @NotNull Set branches) {
		// Reuses this filter's tags, remotes and pinned; tags and remotes get copied again in the
		// constructor while pinned stays shared.
		return new RefRules(branches, filter.tags, filter.remotes, filter.pinned, filter.limit);
	}

	public RefRules(@NotNull Set branches, @NotNull Set tags, @NotNull Set remotes, @NotNull Set pinned, int limit) {
		super();
		// Set.copyOf makes unmodifiable copies and rejects null elements; pinned is stored as
		// given, so later changes by the caller show through and change equals and hashCode.
		this.branches = Set.copyOf(branches);
		this.tags = Set.copyOf(tags);
		this.remotes = Set.copyOf(remotes);
		this.pinned = pinned;
		this.limit = limit;
	}

	@Override
	public int hashCode() {
		return Objects.hash(branches, tags, remotes, pinned, limit);
	}

	@Override
	public boolean equals(Object obj) {
		// Exact class comparison means a subclass instance never equals a RefRules, which keeps
		// equals symmetric.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}

		RefRules other = (RefRules) obj;
		return Objects.equals(branches, other.branches)
				&& Objects.equals(tags, other.tags)
				&& Objects.equals(remotes, other.remotes)
				&& Objects.equals(pinned, other.pinned)
				&& limit == other.limit;
	}

	@NotNull
	public Set getBranches() {
		return branches;
	}

	@NotNull
	public Set getTags() {
		return tags;
	}

	@NotNull
	public Set getRemotes() {
		return remotes;
	}

	@NotNull
	public Set getPinned() {
		return pinned;
	}

	public int getLimit() {
		return limit;
	}
}
