package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Orders two commits of the graph for a comparison: the one shown higher in the graph is the one whose changes are
 * shown, the other one the commit they are compared against.
 */
final class OverlapHelper {
	private OverlapHelper () {
	}

	/** The kind shown and the commit it is compared against, null if that is no commit. */
	@NotNull
	static Pair<LogKind, LogKind.Commit> resolve (@NotNull CommitChange left, @NotNull LogKind leftKind,
	                                              @NotNull CommitChange right, @NotNull LogKind rightKind) {
		final boolean leftFirst = left.index () <= right.index ();
		final LogKind shown = leftFirst ? leftKind : rightKind;
		final LogKind anchor = leftFirst ? rightKind : leftKind;
		return new Pair<> (shown, anchor instanceof LogKind.Commit commit ? commit : null);
	}
}
