/*
 * Runs GitLabProjectClient against a local HostingTestServer, which answers given method and path
 * prefixes with fixed status codes and bodies and records each request. setUp points the config at
 * the server's /gitlab path with a stored token and builds a client for project group/proj. Each
 * test registers answers, calls the client, then checks the returned snapshots or the recorded
 * requests. Listing follows the merge request list with a lookup of each project id it names.
 * tearDown closes the server after every test.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The merge requests of a project on a self-managed GitLab site, through the REST API below the site's URL,
 * authenticated by the stored personal access token.
 */
class GitLabMergeRequestsTest {
	/**
	 * A 40-character commit id used as the head of listed merge requests whose commits are never
	 * read.
	 */
	private static final String SHA = "3333333333333333333333333333333333333333";
	/**
	 * Body for project 5, which the list answers refer to through project_id and
	 * source_project_id.
	 */
	private static final String PROJECT = "{'id':5,'name':'proj','path_with_namespace':'group/proj','http_url_to_repo':'https://gl.example/group/proj.git',"
			+ "'ssh_url_to_repo':'git@gl.example:group/proj.git','default_branch':'main'}";

	private HostingTestServer server;
	private GitLabProjectClient client;

	@BeforeEach
	void setUp() throws Exception {
		server = new HostingTestServer();
		// The site URL ends in /gitlab, so every API call goes below /gitlab/api/v4, as the
		// answers expect.
		final GitLabConfig config = GitLabConfig.create(Location.parse(server.url() + "/gitlab"), null, "glpat-token", null, UrlScheme.HTTPS);
		final GitLabApi api = new GitLabApi(config, null, null, null, null, null, null);
		// The account only supplies HTTPS as its URL scheme.
		final GitLabAccount account = () -> UrlScheme.HTTPS;
		// The project path group/proj is sent encoded as group%2Fproj in request paths, which the
		// answers are keyed on.
		client = new GitLabProjectClient(new GitLabProject("group/proj"), api, account, "glpat-token", project -> null, ObjectIdFactory.SHA1);
	}

	@AfterEach
	void tearDown() {
		server.close();
	}

	@Test
	void listsOpenMergeRequestsWithBranchesAuthorAndReviewers() throws Exception {
		// The key ends in "?", so it answers the list call whatever its query string is; the state
		// parameter is checked at the end of the test.
		server.answer("GET /gitlab/api/v4/projects/group%2Fproj/merge_requests?", 200, "[{'id':901,'iid':3,'title':'Add feature','description':'Details',"
				+ "'updated_at':'2024-05-01T10:00:00.000Z','state':'opened','author':{'id':1,'username':'ann','name':'Ann'},"
				+ "'project_id':5,'source_project_id':5,'source_branch':'feature','target_branch':'main','sha':'" + SHA + "',"
				+ "'reviewers':[{'id':2,'username':'bob','name':'Bob'}],'merge_status':'can_be_merged','web_url':'https://gl.example/group/proj/-/merge_requests/3'}]");
		// Answers the lookup of project 5, named by the listed merge request as both its project
		// and its source project.
		server.answer("GET /gitlab/api/v4/projects/5", 200, PROJECT);

		final SiteResult result = client.fetchMergeRequests(50, null, null);

		final List<?> items = result.getItems();
		assertEquals(1, items.size());
		final MergeRequestSnapshot request = (MergeRequestSnapshot) items.get(0);
		assertEquals(3, request.getIid());
		assertEquals("Add feature", request.getName());
		assertEquals("Details", request.getDescription());
		// A merge_status of can_be_merged comes back as MergeBlockReason.mergeable.
		assertEquals(MergeBlockReason.mergeable, request.getStatus());
		assertEquals(1, request.getReviewers().size());
		// Only the end of each ref name is checked, because the full name carries a prefix that
		// this test does not fix.
		assertTrue(request.getSourceRef().getRefName().toString().endsWith("feature"), request.getSourceRef().getRefName().toString());
		assertTrue(request.getRef().getRefName().toString().endsWith("main"), request.getRef().getRefName().toString());
		final HostingTestServer.Request list = server.request("GET /gitlab/api/v4/projects/group%2Fproj/merge_requests?");
		// The list must be asked only for open merge requests.
		assertTrue(list.uri().contains("state=opened"), list.uri());
	}

	@Test
	void skipsMergeRequestsThatAreNotOpenOrWhoseProjectIsUnknown() throws Exception {
		// The first entry is merged; the second comes from project 77, which the server answers
		// with 404. Neither may appear, so the list is empty.
		server.answer("GET /gitlab/api/v4/projects/group%2Fproj/merge_requests?", 200, "["
				+ "{'id':1,'iid':1,'title':'Merged','updated_at':'2024-05-01T10:00:00.000Z','state':'merged','author':{'id':1,'username':'a','name':'A'},"
				+ "'project_id':5,'source_project_id':5,'source_branch':'a','target_branch':'main','sha':'" + SHA + "','reviewers':[],'merge_status':'can_be_merged'},"
				+ "{'id':2,'iid':2,'title':'From a fork','updated_at':'2024-05-01T10:00:00.000Z','state':'opened','author':{'id':1,'username':'a','name':'A'},"
				+ "'project_id':5,'source_project_id':77,'source_branch':'b','target_branch':'main','sha':'" + SHA + "','reviewers':[],'merge_status':'can_be_merged'}]");
		server.answer("GET /gitlab/api/v4/projects/5", 200, PROJECT);
		server.answer("GET /gitlab/api/v4/projects/77", 404, "{'message':'404 Project Not Found'}");

		assertEquals(0, client.fetchMergeRequests(50, null, null).getItems().size());
	}

	@Test
	void createsAMergeRequestWithTheStoredToken() {
		server.answer("POST /gitlab/api/v4/projects/group%2Fproj/merge_requests", 201, "{'id':902,'iid':4}");

		// Creates a merge request from feature into main with a title and description.
		client.createMergeRequest(new GitLabProject("group/proj"), "main", "feature", "New feature", "Body", null);

		final HostingTestServer.Request create = server.request("POST /gitlab/api/v4/projects/group%2Fproj/merge_requests");
		// The recorded authorization must equal the stored personal access token.
		assertEquals("glpat-token", create.authorization());
		// The body is parsed with json-simple and must carry GitLab's field names for the
		// branches, title and description.
		final JSONObject body = (JSONObject) JSONValue.parse(create.body());
		assertEquals("feature", body.get("source_branch"));
		assertEquals("main", body.get("target_branch"));
		assertEquals("New feature", body.get("title"));
		assertEquals("Body", body.get("description"));
	}

	@Test
	void reportsTheSitesRefusal() {
		server.answer("GET /gitlab/api/v4/projects/group%2Fproj/merge_requests?", 401, "{'message':'401 Unauthorized'}");

		// A 401 answer must raise an exception whose message keeps the status code.
		final Exception refused = assertThrows(Exception.class, () -> client.fetchMergeRequests(50, null, null));
		assertTrue(refused.getMessage().contains("401"), refused.getMessage());
	}

	/** A line comment is placed at the merge request's diff refs: the merge base as base, the target branch's tip as start. */
	@Test
	void addsALineCommentAtTheDiffRefsOfTheMergeRequest(@TempDir Path dir) throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		// Builds base on main, a feature commit head on a side branch, a later main commit start,
		// then a no-ff merge with start and head as its parents.
		final String base = repo.write("a.txt", "a\n").commit("base");
		repo.git("checkout", "-q", "-b", "feature");
		final String head = repo.write("b.txt", "b\n").commit("feature");
		repo.git("checkout", "-q", "main");
		final String start = repo.write("c.txt", "c\n").commit("main");
		repo.git("merge", "-q", "--no-ff", "-m", "merge", "feature");
		final String merge = repo.git("rev-parse", "HEAD").trim();
		server.answer("GET /gitlab/api/v4/projects/group%2Fproj/merge_requests?", 200, "[{'id':901,'iid':3,'title':'Add feature',"
				+ "'updated_at':'2024-05-01T10:00:00.000Z','state':'opened','author':{'id':1,'username':'ann','name':'Ann'},"
				+ "'project_id':5,'source_project_id':5,'source_branch':'feature','target_branch':'main','sha':'" + head + "',"
				+ "'reviewers':[],'merge_status':'can_be_merged'}]");
		server.answer("GET /gitlab/api/v4/projects/5", 200, PROJECT);
		// The detail answer holds the diff refs that the comment's position must copy.
		server.answer("GET /gitlab/api/v4/projects/group%2Fproj/merge_requests/3", 200,
				"{'iid':3,'diff_refs':{'base_sha':'" + base + "','head_sha':'" + head + "','start_sha':'" + start + "'}}");
		server.answer("POST /gitlab/api/v4/projects/group%2Fproj/merge_requests/3/discussions", 201, "{'id':'d1'}");
		final MergeRequestSnapshot request = (MergeRequestSnapshot) client.fetchMergeRequests(50, null, null).getItems().get(0);
		final MergeRequestCommits commits;
		try (GitRepository git = repo.open()) {
			// The commits are read from the merge commit while the repository is open, before the
			// comment is posted.
			commits = MergeRequestCommits.create(git.getIdFactory().fromString(merge), git.openHandle(), CancelToken.NONE);
		}

		client.addLineComment(request, commits, ContextRef.of("b.txt"), null, 1, "Looks fine");

		final JSONObject body = (JSONObject) JSONValue.parse(server.request("POST /gitlab/api/v4/projects/group%2Fproj/merge_requests/3/discussions").body());
		final JSONObject position = (JSONObject) body.get("position");
		// Each sha in the position must equal the one in the diff_refs answer.
		assertEquals(base, position.get("base_sha"));
		assertEquals(start, position.get("start_sha"));
		assertEquals(head, position.get("head_sha"));
	}
}
