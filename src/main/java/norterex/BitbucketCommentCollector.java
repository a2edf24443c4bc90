/*
 * handle gets each comment's JSON object. It drops the comment when its anchor is orphaned or
 * names another commit; otherwise it passes the comment to the API parser with a factory that
 * appends every created record to the shared results list.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

/**
 * Collects the comments on one file of a Bitbucket Server pull request, skipping those anchored to another commit.
 */
class BitbucketCommentCollector extends JsonObjectHandler {
	private final BitbucketPullRequestApi api;
	private final Repository pullRequest;
	private final ObjectId commit;
	private final List<PullRequestActivity> results;

	BitbucketCommentCollector(@NotNull BitbucketPullRequestApi api, @NotNull Repository pullRequest, @NotNull ObjectId commit,
	                          @NotNull List<PullRequestActivity> results) {
		this.api = api;
		this.pullRequest = pullRequest;
		this.commit = commit;
		this.results = results;
	}

	@Override
	public void handle(JSONObject comment) {
		JSONObject anchor = JsonUtil.getOptional(comment, "anchor", JSONObject.class);
		// A comment without an anchor is always parsed.
		if (anchor != null) {
			String toHash = JsonUtil.getOptional(anchor, "toHash", String.class);
			// For example, an anchor whose toHash names another commit is skipped, while an anchor
			// with no toHash is kept.
			if (Boolean.TRUE.equals(JsonUtil.getOptional(anchor, "orphaned", Boolean.class))
			    || toHash != null && !toHash.equals(commit.name())) {
				return;
			}
		}
		// null is passed as the last argument for this top-level comment.
		api.parseComments(comment, pullRequest, recorder(pullRequest, results), null);
	}

	/** Creates the comments of the pull request and adds each to the results. */
	@NotNull
	static BitbucketCommentFactory recorder(@NotNull Repository pullRequest, @NotNull List<PullRequestActivity> results) {
		return (repository, id, version, hash, date, identity, message, parent) -> {
			// The parent is cast to PullRequestActivity, so every parent passed in must be one.
			RepositoryRecord record = new RepositoryRecord(repository, id, version, hash, date, identity, message, pullRequest, (PullRequestActivity) parent);
			// Every created record is appended to the same list, whether or not it has a parent.
			results.add(record);
			return record;
		};
	}
}
