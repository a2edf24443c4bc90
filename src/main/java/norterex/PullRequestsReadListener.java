/*
 * Callback that receives each batch of pull request entries as it is read.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PullRequestsReadListener {
	void notifyPullRequestsRead(@NotNull List items);
}
