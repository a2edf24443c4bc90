/*
 * Receives lists of directed pull requests as loadPullRequests passes them on.
 */
package norterex;

import java.util.List;

public interface PullRequestListener {

	void accept(@org.jetbrains.annotations.NotNull List pullRequestsDirection);
}
