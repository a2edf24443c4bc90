/*
 * Holds one path that matched a change filter together with the status, change kind, entry type
 * and filter it matched by, plus a continueSearch flag. All fields are final and set once in the
 * constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A path that matched a change filter, with the status and kind of change it matched by.
 */
final class MatchEntry {
	@NotNull
	private final NodeInfo node;
	@Nullable
	private final StatusCode status;
	@Nullable
	private final FileState changeType;
	@Nullable
	private final EntryType entryType;
	@Nullable
	private final ChangeFilter filter;
	private final boolean continueSearch;

	MatchEntry(@NotNull NodeInfo node, @Nullable StatusCode status, @Nullable FileState changeType, @Nullable EntryType entryType, @Nullable ChangeFilter filter, boolean continueSearch) {
		this.node = node;
		this.status = status;
		this.changeType = changeType;
		this.entryType = entryType;
		this.filter = filter;
		this.continueSearch = continueSearch;
	}

	@NotNull
	public NodeInfo getNode() {
		return node;
	}

	@Nullable
	public StatusCode getStatus() {
		return status;
	}

	@Nullable
	public FileState getChangeType() {
		return changeType;
	}

	@Nullable
	public EntryType getEntryType() {
		return entryType;
	}

	@Nullable
	public ChangeFilter getFilter() {
		return filter;
	}

	@Override
	public String toString() {
		// Prints the node, then the status or, when there is none, the entry type, then the change
		// kind after a space only when it is set.
		return node + " " + (status != null ? status : entryType) + (changeType != null ? " " + changeType : "");
	}
}
