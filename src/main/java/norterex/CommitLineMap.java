/*
 * Finds the commit at a log row by reading the current row list from the supplier on each call, so
 * changes to the list are followed.
 */
package norterex;

import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the commit shown at a row of the log.
 */
final class CommitLineMap {
	@NotNull
	private final Supplier<List<CommitChange>> rows;

	CommitLineMap(@NotNull Supplier<List<CommitChange>> rows) {
		this.rows = rows;
	}

	@Nullable
	CommitChange getCommit(int row) {
		final List<CommitChange> commits = rows.get();
		// Rows out of range give null, not an exception: with 3 rows, both -1 and 3 give null.
		return row >= 0 && row < commits.size() ? commits.get(row) : null;
	}
}
