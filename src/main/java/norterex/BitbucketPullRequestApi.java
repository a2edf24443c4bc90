/*
 * Wraps Bitbucket Server's pull-request REST calls for one bound repository. It builds JSON bodies
 * for comments, replies, and pull-request creation, decline and merge, and parses repository,
 * pull-request, user and comment JSON into model objects. Every request path is resolved through
 * the bound repository's path resolver and prefixed with "projects/" before it reaches the shared
 * client. Calls about a given pull request re-target through forRepository, which creates a
 * sibling instance sharing the client and id factory. List methods pass paged results to collector
 * handlers that call back into the parsers here, and they turn a FetchStoppedException into a
 * partial result flagged true.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BitbucketPullRequestApi {
	static final Logger LOG = LoggerFactory.getLogger("norterex.stash");
	
	@NotNull private final BitbucketServerRepoId repository;
	@NotNull private final BitbucketClient client;

	/**
	 * Clone URLs are parsed strictly, so a map without "links/clone" throws instead of returning
	 * null. An "origin" map, when present, is parsed as a second repository key; otherwise origin
	 * is null.
	 */
	public static BitbucketRepositoryInfo parseRepository (JSONObject repositoryMap, @NotNull UrlScheme scheme) {
		BitbucketServerRepoId ref = parseRepositoryKey(repositoryMap);

		CloneUrls cloneUrls = Assertions.nonNull(parseCloneUrls(repositoryMap, scheme, "repository " + ref.getSlug(), true));

		@Nullable JSONObject originMap = JsonUtil.getOptional(repositoryMap, "origin", JSONObject.class);
		BitbucketServerRepoId origin = originMap != null ? parseRepositoryKey(originMap) : null;

		return new BitbucketRepositoryInfo(ref, ref.getSlug(), cloneUrls.forScheme(scheme), origin);
	}

	@NotNull
	private final ObjectIdFactory idFactory;

	public BitbucketPullRequestApi (@NotNull BitbucketServerRepoId repository, @NotNull BitbucketClient client, @NotNull ObjectIdFactory idFactory) {
		this.repository = repository;
		this.client = client;
		this.idFactory = idFactory;
	}

	@NotNull
	public BitbucketServerRepoId getRepository () {
		return this.repository;
	}

	public void updateComment (@NotNull PullRequestActivity parent, @NotNull String text) {
		JSONObject json = new JSONObject();
		json.put("version", parent.getVersion());
		json.put("text", text);

		// Only an activity that is also a RepositoryHolder yields the pull request needed to build
		// the path; any other activity throws IllegalBlockStateException.
		if (parent instanceof RepositoryHolder) {
			final var pullRequest = ((RepositoryHolder)parent).getRepository();
			// The repository comes from the pull request's ref, not from this instance. For pull
			// request 7 and comment 42 the path is "pull-requests/7/comments/42".
			forRepository((BitbucketServerRepoId)pullRequest.getRef().getRepository()).put("pull-requests/" + pullRequest.getPullRequestId() + "/comments/" + parent.getId().getNumber(), JSONObject.class, json);
		} else {
			throw new IllegalBlockStateException();
		}
	}

	public void deleteComment (@NotNull PullRequestActivity parent) {
		if (parent instanceof RepositoryHolder) {
			final var pullRequest = ((RepositoryHolder)parent).getRepository();
			// The comment version travels in the query string, because the delete call takes no
			// request body.
			forRepository((BitbucketServerRepoId)pullRequest.getRef().getRepository()).delete("pull-requests/" + pullRequest.getPullRequestId() + "/comments/" + parent.getId().getNumber() + "?version=" + parent.getVersion());
		} else {
			throw new IllegalBlockStateException();
		}
	}

	/**
	 * Posts a reply that points at the parent comment through its numeric id inside a "parent"
	 * object. It uses the same RepositoryHolder check as updateComment.
	 */
	public void createReply (@NotNull PullRequestActivity parent, @NotNull String text) {
		JSONObject replyParent = new JSONObject();
		replyParent.put("id", parent.getId().getNumber());

		JSONObject json = new JSONObject();
		json.put("text", text);
		json.put("parent", replyParent);

		if (parent instanceof RepositoryHolder) {
			final var pullRequest = ((RepositoryHolder)parent).getRepository();
			forRepository((BitbucketServerRepoId)pullRequest.getRef().getRepository()).post("pull-requests/" + pullRequest.getPullRequestId() + "/comments", JSONObject.class, json);
		} else {
			throw new IllegalBlockStateException();
		}
	}

	public void addInlineComment (@NotNull String text, @Nullable CodeLocation anchor, @NotNull Repository pullRequest) {
		final var api = forRepository((BitbucketServerRepoId)pullRequest.getRef().getRepository());

		JSONObject json = new JSONObject();
		json.put("text", text);
		if (anchor != null) {
			int line = anchor.getLineIndex() + 1;
			JSONObject anchorJson = new JSONObject();
			json.put("anchor", anchorJson);
			anchorJson.put("path", anchor.getFile().getPath());
			anchorJson.put("line", line);

			if (anchor.isRemoved()) {
				anchorJson.put("lineType", "REMOVED");
				anchorJson.put("fileType", "FROM");
			} else {
				anchorJson.put("lineType", "ADDED");
				anchorJson.put("fileType", "TO");
			}
		}

		api.post("pull-requests/" + pullRequest.getPullRequestId() + "/comments", JSONObject.class, json);
	}

	/**
	 * Returns a new instance bound to ref with this one's client and id factory; this instance
	 * keeps its own repository.
	 */
	public BitbucketPullRequestApi forRepository (@NotNull BitbucketServerRepoId ref) {
		return new BitbucketPullRequestApi(ref, client, idFactory);
	}

	@NotNull
	public BitbucketRepositoryInfo fetchRepositoryInfo () {
		// The empty path resolves to the bound repository itself, and the repository's own URL
		// scheme picks the clone URL.
		return parseRepository((JSONObject) get("", JSONObject.class), client.getUrlScheme());
	}

	/**
	 * ServerPullRequestCollector gets appLimit and the optional listener. If it stops the fetch
	 * with FetchStoppedException, the pull requests gathered so far come back with the stopped
	 * flag set.
	 */
	public SiteResult<Repository> listPullRequests (int appLimit, @Nullable BitbucketPullRequestsReadListener listener) {
		final List<Repository> results = new ArrayList<>();

		try {
			fetchPaged("pull-requests", new ServerPullRequestCollector(this, appLimit, results, listener));
			return new SiteResult<>(results, false);
		} catch (FetchStoppedException e) {
			return new SiteResult<>(results, true);
		}
	}

	/**
	 * Opens a pull request from sourceBranch of this instance's repository into targetBranch of
	 * target. Each side is identified by slug and project key, with "name" sent as null. Reviewers
	 * are user names read as Strings, and the "reviewers" array is added only when the list is
	 * non-empty.
	 */
	@SneakyThrows
	public void createPullRequest (@NotNull BitbucketServerRepoId target,
								   @NotNull Branch targetBranch,
								   @NotNull Branch sourceBranch,
								   @NotNull String subject,
								   @Nullable String message,
								   List reviewers
								   // reviewers: non-null but possibly empty.
    ) {
		JSONObject fromProject = new JSONObject();
		fromProject.put("key", repository.getProjectKey());

		JSONObject fromRepository = new JSONObject();
		fromRepository.put("slug", repository.getSlug());
		fromRepository.put("name", null);
		fromRepository.put("project", fromProject);

		JSONObject fromRef = new JSONObject();
		fromRef.put("id", sourceBranch.getId());
		fromRef.put("repository", fromRepository);

		JSONObject toProject = new JSONObject();
		toProject.put("key", target.getProjectKey());

		JSONObject toRepository = new JSONObject();
		toRepository.put("slug", target.getSlug());
		toRepository.put("name", null);
		toRepository.put("project", toProject);

		JSONObject toRef = new JSONObject();
		toRef.put("id", targetBranch.getId());
		toRef.put("repository", toRepository);

		JSONObject requestMap = new JSONObject();
		requestMap.put("title", subject);
		if (message != null) {
			requestMap.put("description", message);
		}
		requestMap.put("state", "OPEN");
		requestMap.put("open", Boolean.TRUE);
		requestMap.put("closed", Boolean.FALSE);
		requestMap.put("fromRef", fromRef);
		requestMap.put("toRef", toRef);
		if (reviewers.size() > 0) {
			JSONArray reviewerList = new JSONArray();
			for (String user : (List<String>) reviewers) {
				JSONObject userMap = new JSONObject();
				userMap.put("name", user);

				JSONObject reviewerMap = new JSONObject();
				reviewerMap.put("user", userMap);

				reviewerList.add(reviewerMap);
			}
			requestMap.put("reviewers", reviewerList);
		}

		// A 500 response while reviewers were given is rethrown as InvalidInputException with a
		// hint about invalid reviewers. Every other ResponseException propagates unchanged.
		try {
			final var targetedApi = forRepository(target);
			targetedApi.post("pull-requests/", JSONObject.class, requestMap);
		} catch (ResponseException e) {
			if (e.getStatusCode() == 500 && reviewers.size() > 0) {
				throw new InvalidInputException(e.getMessage(), "This may have been caused by trying to assign to invalid reviewers.");
			}
			throw e;
		}
	}

	/**
	 * The pull request's getId() value is sent as the version, both in the body and in the query
	 * string; mergePullRequest follows the same pattern.
	 */
	public void declinePullRequest (Repository pullRequest) {
		JSONObject requestMap = new JSONObject();
		requestMap.put("version", pullRequest.getId());

		final var targetedApi = forRepository((BitbucketServerRepoId)pullRequest.getRef().getRepository());
		targetedApi.post("pull-requests/" + pullRequest.getPullRequestId() + "/decline?version=" + pullRequest.getId(), JSONObject.class, requestMap);
	}

	public void mergePullRequest (Repository pullRequest) {
		JSONObject requestMap = new JSONObject();
		requestMap.put("version", pullRequest.getId());

		final var targetedApi = forRepository((BitbucketServerRepoId)pullRequest.getRef().getRepository());
		targetedApi.post("pull-requests/" + pullRequest.getPullRequestId() + "/merge?version=" + pullRequest.getId(), JSONObject.class, requestMap);
	}

	/**
	 * Requests only comment activities through "fromType=COMMENTS". A FetchStoppedException raised
	 * by ActivityCollector yields the partial list flagged as stopped.
	 */
	public SiteResult<PullRequestActivity> listActivities(@NotNull Repository pullRequest, @NotNull ObjectId filterCommitId, int appLimit) {
		final List<PullRequestActivity> results = new ArrayList<>();

		try {
			fetchPaged("pull-requests/" + pullRequest.getPullRequestId() + "/activities?fromType=COMMENTS", new ActivityCollector(this, appLimit, pullRequest, filterCommitId, results));
			return new SiteResult<>(results, false);
		} catch (FetchStoppedException e) {
			return new SiteResult<>(results, true);
		}
	}

	/**
	 * Works in two passes. First it gathers every changed file path, then it fetches comments once
	 * per path with the path URL-encoded. All comments land in one list in path order, and
	 * comments on files outside the change list are never requested.
	 */
	public List <PullRequestActivity> listComments (@NotNull Repository pullRequest, @NotNull ObjectId filterCommitId) {
		final List<PullRequestActivity> results = new ArrayList<>();

		final List<String> filePaths = new ArrayList<>();

		fetchPaged("pull-requests/" + pullRequest.getPullRequestId() + "/changes", new ChangedPathCollector(this, filePaths));

		for (final String filePath : filePaths) {
			fetchPaged("pull-requests/" + pullRequest.getPullRequestId() + "/comments?path=" + TextUtil.urlEncode(filePath), new BitbucketCommentCollector(this, pullRequest, filterCommitId, results));
		}
		
		return results;
	}

	/**
	 * Returns null when either branch id gives an invalid Branch, so callers must skip null
	 * entries. For each side the commit comes from "latestChangeset", falling back to a required
	 * "latestCommit".
	 */
	@Nullable
	Repository parsePullRequest (JSONObject prMap) {
		long id = JsonUtil.getRequired(prMap, "id", Long.class);
		long version = JsonUtil.getRequired(prMap, "version", Long.class);

		JSONObject from = JsonUtil.getRequired(prMap, "fromRef", JSONObject.class);
		JSONObject fromRepositoryMap = JsonUtil.getRequired(from, "repository", JSONObject.class);
		BitbucketServerRepoId sourceRepository = parseRepositoryKey(fromRepositoryMap);
		Branch branch = Branch.fromId(JsonUtil.getRequired(from, "id", String.class));
		if ( ! branch.isValid()) return null;
		// Lenient clone-URL parsing gives null when the source side has no clone links.
		CloneUrls sourceCloneUrls = parseCloneUrls(fromRepositoryMap, client.getUrlScheme(), "pull request " + id, false);
		String commit = JsonUtil.getOptional(from, "latestChangeset", String.class);
		if (commit == null) commit = JsonUtil.getRequired(from, "latestCommit", String.class);
		ObjectId sourceCommitId = idFactory.fromStringChecked(commit);

		Date date = new Date(JsonUtil.getRequired(prMap, "createdDate", Long.class));

		JSONObject to = JsonUtil.getRequired(prMap, "toRef", JSONObject.class);
		JSONObject toRepositoryMap = JsonUtil.getRequired(to, "repository", JSONObject.class);
		BitbucketServerRepoId targetRepository = parseRepositoryKey(toRepositoryMap);
		Branch targetBranch = Branch.fromId(JsonUtil.getRequired(to, "id", String.class));
		if ( ! targetBranch.isValid()) return null;
		commit = JsonUtil.getOptional(to, "latestChangeset", String.class);
		if (commit == null) commit = JsonUtil.getRequired(to, "latestCommit", String.class);
		ObjectId targetCommitId = idFactory.fromStringChecked(commit);
		CloneUrls targetCloneUrls = parseCloneUrls(toRepositoryMap, client.getUrlScheme(), "pull request " + id, false);

		String title = JsonUtil.getRequired(prMap, "title", String.class);
		String description = JsonUtil.getOptional(prMap, "description", String.class);

		AuthorIdentity createdBy = parseUser(JsonUtil.getRequired(prMap, "author/user", JSONObject.class));

		// Without source clone URLs, bestSourceBranch is null while the plain branch is still kept
		// in the SourceRef.
		Branch bestSourceBranch = sourceCloneUrls != null ? branch : null;

		SourceRef source = new SourceRef(sourceRepository, sourceCloneUrls, branch, bestSourceBranch, new HostedCommit(sourceCommitId));
		TargetRef target = new TargetRef(targetRepository, targetCloneUrls, targetBranch, targetBranch, new HostedCommit(targetCommitId));

		String url = null;
		// The web URL is taken only when "links/self" holds exactly one JSON object; otherwise url
		// stays null.
		JSONArray links = JsonUtil.getOptional(prMap, "links/self", JSONArray.class);
		if (links != null && links.size() == 1 && links.getFirst() instanceof JSONObject) {
			JSONObject firstLink = (JSONObject) links.getFirst();
			url = JsonUtil.getRequired(firstLink, "href", String.class);
		}

		// The pull request id pairs the target repository with the numeric id, and version is kept
		// for later decline or merge.
		return new Repository(new PullRequestId(targetRepository, id), version, target, source, date, createdBy, title, description, url);
	}

	/**
	 * Like post, put, delete and fetchPaged, this resolves a relative path against the bound
	 * repository and adds "projects/". Callers therefore pass only the tail, such as
	 * "pull-requests/7/comments".
	 */
	private Object get (@NotNull String path, @Nullable Class c) {
		path = repository.getPathResolver().resolve(path).getPath();
		return client.get("projects/" + path, c);
	}

	private Object post (@NotNull String path, @NotNull Class c, @NotNull JSONObject requestMap) {
		path = repository.getPathResolver().resolve(path).getPath();
		return client.post("projects/" + path, c, requestMap);
	}

	private Object put (@NotNull String path, @NotNull Class c, @NotNull JSONObject requestMap) {
		path = repository.getPathResolver().resolve(path).getPath();
		return client.put("projects/" + path, c, requestMap);
	}

	private void delete (@NotNull String path) {
		path = repository.getPathResolver().resolve(path).getPath();
		client.delete("projects/" + path);
	}

	private void fetchPaged (@NotNull String query, @NotNull JsonObjectHandler objectHandler) {
		query = repository.getPathResolver().resolve(query).getPath();
		client.fetchPaged("projects/" + query, objectHandler);
	}

	/**
	 * Walks a comment and its nested "comments" replies depth-first, creating each parent through
	 * the factory before its children so each child receives its parent's object. Every comment is
	 * created under this instance's repository with the commit id from the pull request's
	 * repository-info tag. The timestamp comes from "updatedDate".
	 */
	void parseComments (@NotNull JSONObject map, @NotNull Repository pullRequest, @NotNull BitbucketCommentFactory factory, @Nullable RepositoryHolder parent) {
		long id = JsonUtil.getRequired(map, "id", Long.class);
		long version = JsonUtil.getRequired(map, "version", Long.class);
		String text = JsonUtil.getRequired(map, "text", String.class);
		Date date = new Date(JsonUtil.getRequired(map, "updatedDate", Long.class));
		AuthorIdentity createdBy = parseUser(JsonUtil.getRequired(map, "author", JSONObject.class));

		RepositoryHolder self = factory.createComment(repository, id, version, ((HostedCommit)pullRequest.getRepositoryInfo().getTag()).getCommitId(), date, createdBy, text, parent);

		JSONArray childs = JsonUtil.getOptional(map, "comments", JSONArray.class);
		if (childs != null) {
			for (var child : childs) {
				parseComments((JSONObject) child, pullRequest, factory, self);
			}
		}
	}

	@NotNull
	private static AuthorIdentity parseUser (@NotNull JSONObject json) {
		String id = String.valueOf(JsonUtil.getRequired(json, "id", Long.class));
		String slug = JsonUtil.getRequired(json, "slug", String.class);
		String displayName = JsonUtil.getRequired(json, "displayName", String.class);

		return new AuthorIdentity(id, slug, displayName);
	}

	@Nullable
	@SneakyThrows
	private static CloneUrls parseCloneUrls (final JSONObject map, @NotNull UrlScheme scheme, @NotNull String owner, boolean strict) {
		final List<String> urls = new ArrayList<>();

		// Add the cloneUrl field, if present.
		if (scheme == UrlScheme.HTTPS) {
			var deprecatedCloneUrl = JsonUtil.getOptional(map, "cloneUrl", String.class);

			if (deprecatedCloneUrl != null) {
				urls.add(deprecatedCloneUrl);
			}
		}

		// Add other clone links.
		var cloneLinks = JsonUtil.getOptional(map, "links/clone", JSONArray.class);
		if (cloneLinks == null) {
			if  (strict) {
				throw new IOException("BitBucket metadata does not contain any clone URLs for " + owner);
			} else {
				return null;
			}
		}

		for (var cloneLink : cloneLinks) {
			urls.add(JsonUtil.getRequired((JSONObject)cloneLink, "href", String.class));
		}

		if (strict || ! urls.isEmpty()) {
			return CloneUrls.of(urls.toArray(new String[0]));
		} else {
			return null;
		}
	}

	@NotNull
	private static BitbucketServerRepoId parseRepositoryKey (JSONObject repositoryMap) {
		String name = JsonUtil.getRequired(repositoryMap, "slug", String.class);
		JSONObject projectMap = JsonUtil.getRequired(repositoryMap, "project", JSONObject.class);
		String projectKey = JsonUtil.getRequired(projectMap, "key", String.class);

		return new BitbucketServerRepoId(projectKey, name);
	}
}
