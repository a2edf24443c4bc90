/*
 * Holds, immutably, what the index records for one path, plus an optional ref. The static
 * indexIdOf and getRef read the id or ref of a possibly missing entry without a null check by the
 * caller. toString lists the values and only the flags that are set.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What the index records for a path: its object, mode, size, modification time and flags.
 */
public final class EntryInfo {
	@Nullable
	private final ObjectId indexId;
	@Nullable
	private final ObjectType type;
	private final long size;
	private final int mtimeFlag;
	private final boolean assumeUnchanged;
	private final boolean skipWorktree;
	private final boolean excluded;
	@Nullable
	private final RefInfo ref;

	public EntryInfo(@Nullable ObjectId indexId, @Nullable ObjectType type, long size, int mtimeFlag, boolean assumeUnchanged,
	                 boolean skipWorktree, boolean excluded, @Nullable RefInfo ref) {
		this.indexId = indexId;
		this.type = type;
		this.size = size;
		this.mtimeFlag = mtimeFlag;
		this.assumeUnchanged = assumeUnchanged;
		this.skipWorktree = skipWorktree;
		this.excluded = excluded;
		this.ref = ref;
	}

	/**
	 * Returns null for a null info, so a lookup result that may be absent can be passed straight
	 * in.
	 */
	@Nullable
	public static ObjectId indexIdOf(@Nullable EntryInfo info) {
		return info != null ? info.indexId : null;
	}

	@Nullable
	public static RefInfo getRef(@Nullable EntryInfo info) {
		return info != null ? info.ref : null;
	}

	@Nullable
	public ObjectId getIndexId() {
		return indexId;
	}

	@Nullable
	public ObjectType getType() {
		return type;
	}

	public long getSize() {
		return size;
	}

	public int getMtimeFlag() {
		return mtimeFlag;
	}

	public boolean isAssumeUnchanged() {
		return assumeUnchanged;
	}

	public boolean isSkipWorktree() {
		return skipWorktree;
	}

	/** Whether the path lies outside the sparse checkout. */
	public boolean isExcluded() {
		return excluded;
	}

	@Override
	public String toString() {
		// Flags are appended only when true, e.g. a skip-worktree entry of size 12 with mtime flag
		// 0 prints as "<id> <type> size=12 mtime=0 skip-worktree"; a null id or type prints as
		// "null".
		return indexId + " " + type + " size=" + size + " mtime=" + mtimeFlag + (assumeUnchanged ? " assume-unchanged" : "")
		       + (skipWorktree ? " skip-worktree" : "") + (excluded ? " excluded" : "");
	}
}
