/*
 * Log handler that stamps each commit in a processed batch with its bisect state from the
 * repository and returns an ApiPair of "bisecting" and false; configure and visit do nothing.
 */
package norterex;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class BisectingLogHandler implements LogHandler {

	private final Repository2 repository;

	protected BisectingLogHandler(@NotNull final Repository2 repository) {
		this.repository = repository;
	}

	@Override
	public void configure(final Map properties) {
	}

	@Override
	public ApiPair process(final List changes) {
		for (final Iterator it = changes.iterator(); it.hasNext(); ) {
			final CommitChange change = (CommitChange) it.next();
			final ObjectId commitId = change.getCommitId();
			// Entries without a commit id are skipped and keep whatever bisect state they already
			// had.
			if (commitId == null) {
				continue;
			}
			change.setBisectState(repository.getBisectState(commitId));
		}

		return new ApiPair("bisecting", false);
	}

	@Override
	public void visit(final CommitChange change) {
	}
}
