package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Filters change events and tree entries through a ChangeMatcher and keeps the ones that pass as
 * MatchEntry records, in the order they were added, for toResult. Each add method takes the item's
 * status, which is null when the item has no Entry, and its change type or entry type. It asks the
 * matcher, and on a match records the item's node with its repository. The pair variant accepts a
 * match on either the old or the new side but always records the new side.
 */
final class MatchCollector {
	private final List matches;
	private final ChangeMatcher matcher;

	public MatchCollector(@NotNull ChangeMatcher matcher) {
		this.matches = new ArrayList();
		this.matcher = matcher;
	}

	public void addChangeMatch(ChangeEvent item, RepoRef repo) {
		Entry entry = item.getEntry();
		StatusCode status = entry != null ? entry.getStatus() : null;
		FileState changeType = item.getKind().getChangeType();

		// Only the status and the change type take part; the entry type is passed as null.
		if(!this.matcher.doesMatch(status, changeType, null)) {
			return;
		}

		NodeInfo nodeInfo = new NodeInfo(repo, item.getNode());
		MatchEntry mathEntry = new MatchEntry(nodeInfo, status, changeType, null, null, false);
		this.matches.add(mathEntry);
	}

	public void addEntryMatch(TreeEntry item, RepoRef repo) {
		Entry entry = item.getEntry();
		StatusCode status = entry != null ? entry.getStatus() : null;
		EntryType entryType = item.getEntryType();

		// The mirror of addChangeMatch: the change type is null and the entry type is checked.
		if(!this.matcher.doesMatch(status, null, entryType)) {
			return;
		}

		NodeInfo nodeInfo = new NodeInfo(repo, item.getNode());
		MatchEntry mathEntry = new MatchEntry(nodeInfo, status, null, entryType, null, false);
		this.matches.add(mathEntry);
	}

	public void addChangePairMatch(ChangeEvent oldItem, ChangeEvent newItem, ChangeFilter filt, RepoRef repo) {
		Entry newEntry = newItem.getEntry();
		StatusCode newStatus = newEntry != null ? newEntry.getStatus() : null;
		FileState newChangeType = newItem.getKind().getChangeType();

		Entry oldEntry = oldItem.getEntry();
		StatusCode oldStatus = oldEntry != null ? oldEntry.getStatus() : null;
		FileState oldChangeType = oldItem.getKind().getChangeType();

		// The pair is skipped only when neither side matches, so a match on the old side alone
		// still records the new node.
		if(!this.matcher.doesMatch(newStatus, newChangeType, null) && !this.matcher.doesMatch(oldStatus, oldChangeType, null)) {
			return;
		}

		NodeInfo nodeInfo = new NodeInfo(repo, newItem.getNode());
		// cont is false only when a filter is given, the new status is UNMODIFIED and the matcher
		// is strict. For example, with a filter, an UNMODIFIED new status and a non-strict
		// matcher, cont is true.
		boolean cont = filt == null || newStatus != StatusCode.UNMODIFIED || !this.matcher.isStrict();
		MatchEntry matchEntry = new MatchEntry(nodeInfo, newStatus, newChangeType, null, filt, cont);
		this.matches.add(matchEntry);
	}

	public MatchList toResult() {
		return MatchList.of(this.matches);
	}
}
