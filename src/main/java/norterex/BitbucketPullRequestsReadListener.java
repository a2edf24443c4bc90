/*
 * Receives the repositories of the results once pull requests have been read.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface BitbucketPullRequestsReadListener {
	void notifyPullRequestsRead (@NotNull List<Repository> results);
}
