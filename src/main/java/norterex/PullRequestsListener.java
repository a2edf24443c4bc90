package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PullRequestsListener {
  void notifyPullRequestsRead(@NotNull List pullRequests);
}
