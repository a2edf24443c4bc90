/*
 * Decides which GitHub pull requests a query keeps: forUser wraps a user and an unassigned flag in
 * an InvolvementFilter, and all returns an AcceptAllFilter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface PullRequestFilter extends QueryStringFactory {

	public boolean matches(@NotNull GitHubPullRequest request);

	public static PullRequestFilter forUser(@NotNull AuthorIdentity user, boolean isUnassignedIncluded) {
		return new InvolvementFilter(user, isUnassignedIncluded);
	}

	public static PullRequestFilter all() {
		return new AcceptAllFilter();
	}
}
