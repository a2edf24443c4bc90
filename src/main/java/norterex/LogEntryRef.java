/*
 * Wraps an optional commit id for opening a log, where null means HEAD. Equality and hash depend
 * only on that id, so two refs to HEAD are equal, and toOpenMode pairs the id with the given
 * paths.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit a log is opened at; none for HEAD.
 */
public final class LogEntryRef {
	@Nullable
	private final ObjectId commit;

	@NotNull
	public static LogEntryRef of(@Nullable ObjectId commit) {
		return new LogEntryRef(commit);
	}

	private LogEntryRef(@Nullable ObjectId commit) {
		this.commit = commit;
	}

	@Nullable
	public ObjectId getCommit() {
		return commit;
	}

	@NotNull
	public LogOpenMode toOpenMode(@NotNull List<ContextRef> paths) {
		return new LogOpenMode(commit, paths);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LogEntryRef other && Objects.equals(commit, other.commit);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(commit);
	}
}
