package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PullRequestsReadListener2 {
	void notifyPullRequestsRead (@NotNull List<Repository> results);
}
