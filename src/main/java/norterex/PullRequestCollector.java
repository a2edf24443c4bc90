/*
 * Parses JSON objects handed in one at a time through the service and appends the results to a
 * list the caller owns. The page size follows the limit, and StopSignal ends reading once the list
 * is full.
 */
package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Collects the pull requests of the pages Bitbucket Cloud answers with, until the limit is reached.
 */
class PullRequestCollector extends JsonObjectHandler {
  private final PullRequestService service;
  private final int limit;
  @Nullable
  private final CloneUrls resolvedUrls;
  private final List pullRequests;
  @Nullable
  private final PullRequestsListener listener;

  PullRequestCollector(@NotNull PullRequestService service, int limit, @Nullable CloneUrls resolvedUrls, @NotNull List pullRequests,
                       @Nullable PullRequestsListener listener) {
    this.service = service;
    this.limit = limit;
    this.resolvedUrls = resolvedUrls;
    this.pullRequests = pullRequests;
    this.listener = listener;
  }

  @Override
  public int getPageSize() {
    // Clamps to 1 through 50, so a limit of 0 gives 1, a limit of 10 gives 10 and a limit of 200
    // gives 50.
    return Math.max(1, Math.min(limit, 50));
  }

  @Override
  public void handle(JSONObject object) {
    // This check runs before parsing, so the first object after the list reaches the limit is
    // dropped and stops the reading.
    if (pullRequests.size() >= limit) {
      throw new StopSignal();
    }
    final BitbucketPullRequest pullRequest;
    try {
      pullRequest = service.parsePullRequest(resolvedUrls, object);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    // An object that parses to null is skipped and does not count toward the limit.
    if (pullRequest != null) {
      pullRequests.add(pullRequest);
      if (listener != null) {
        // The listener gets an unmodifiable snapshot of the list after every addition.
        listener.notifyPullRequestsRead(List.copyOf(pullRequests));
      }
    }
  }
}
