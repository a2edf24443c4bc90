package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Collects the pull requests of the pages a Bitbucket Server answers with, until the limit of pages is reached.
 */
class ServerPullRequestCollector extends JsonObjectHandler {
	private final BitbucketPullRequestApi api;
	private final int limit;
	private final List<Repository> pullRequests;
	@Nullable
	private final BitbucketPullRequestsReadListener listener;

	ServerPullRequestCollector(@NotNull BitbucketPullRequestApi api, int limit, @NotNull List<Repository> pullRequests,
	                           @Nullable BitbucketPullRequestsReadListener listener) {
		this.api = api;
		this.limit = limit;
		this.pullRequests = pullRequests;
		this.listener = listener;
	}

	@Override
	public void handle(JSONObject object) {
		// the limit counts pages
		if (pullRequests.size() >= limit * getPageSize()) {
			throw new FetchStoppedException();
		}
		final Repository pullRequest = api.parsePullRequest(object);
		// Objects that parse to null are skipped and do not count toward the limit.
		if (pullRequest != null) {
			pullRequests.add(pullRequest);
			if (listener != null) {
				// A fresh immutable copy each time, so the listener can keep it while the list
				// grows.
				listener.notifyPullRequestsRead(List.copyOf(pullRequests));
			}
		}
	}
}
