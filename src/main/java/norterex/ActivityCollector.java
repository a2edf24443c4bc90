package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

/**
 * Collects the general comments of the activities of a Bitbucket Server pull request, until the limit of pages is reached.
 * Comments anchored to a file are read per file.
 */
class ActivityCollector extends JsonObjectHandler {
	private final BitbucketPullRequestApi api;
	private final int limit;
	private final Repository pullRequest;
	private final List<PullRequestActivity> results;
	private int count;

	ActivityCollector(@NotNull BitbucketPullRequestApi api, int limit, @NotNull Repository pullRequest, @NotNull ObjectId commit,
	                  @NotNull List<PullRequestActivity> results) {
		this.api = api;
		this.limit = limit;
		this.pullRequest = pullRequest;
		this.results = results;
	}

	@Override
	public void handle(JSONObject activity) {
		// the limit counts pages
		if (count++ >= limit * getPageSize()) {
			throw new FetchStoppedException();
		}
		JSONObject comment = JsonUtil.getOptional(activity, "comment", JSONObject.class);
		if (!"COMMENTED".equals(JsonUtil.getOptional(activity, "action", String.class)) || comment == null
		    || JsonUtil.getOptional(activity, "commentAnchor", JSONObject.class) != null) {
			return;
		}
		api.parseComments(comment, pullRequest, BitbucketCommentCollector.recorder(pullRequest, results), null);
	}
}
