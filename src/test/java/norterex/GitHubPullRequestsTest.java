/*
 * Exercises the GitHub GraphQL client against a local test server that answers each POST to
 * /api/graphql with a canned JSON body and records each request. The service built in setUp is
 * given the server's URL plus /api/v3. The tests check that its calls arrive at /api/graphql with
 * the bearer token and the expected variables. Other tests go through connect, which builds a pull
 * request service over a connection context as the program does, and drive comment actions and a
 * commit comment through it. One canned answer often holds the fields of several queries, since
 * the same body answers every request to that path.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The pull requests of a repository on a GitHub Enterprise server, read and created through its GraphQL API
 * below the server's API URL, authenticated by the account's token.
 */
class GitHubPullRequestsTest {
	/**
	 * Forty hex digits, the length of a SHA-1 id, used as the pull request's head commit.
	 */
	private static final String HEAD = "4444444444444444444444444444444444444444";
	/**
	 * Base commit id of the same shape.
	 */
	private static final String BASE = "5555555555555555555555555555555555555555";
	/**
	 * One repository object reused as the base, head and own repository of the pull request.
	 */
	private static final String REPO = "{'owner':{'login':'octo'},'name':'hello','url':'https://ghe.example/octo/hello','sshUrl':'git@ghe.example:octo/hello.git'}";
	/**
	 * A single open pull request, number 12, not a draft, with one requested reviewer and no
	 * assignees or reviews; the tests splice it into answers.
	 */
	private static final String PULL_REQUEST = "{'id':'PR_1','number':12,'title':'Add feature','body':'Details','updatedAt':'2024-05-01T10:00:00Z',"
			+ "'isDraft':false,'url':'https://ghe.example/octo/hello/pull/12','state':'OPEN','mergeable':'MERGEABLE','viewerDidAuthor':true,"
			+ "'author':{'login':'ann','id':'U_1'},'baseRefName':'main','headRefName':'feature','headRefOid':'" + HEAD + "','baseRefOid':'" + BASE + "',"
			+ "'baseRepository':" + REPO + ",'headRepository':" + REPO + ",'repository':" + REPO + ","
			+ "'assignees':{'nodes':[]},'reviewRequests':{'nodes':[{'requestedReviewer':{'id':'U_2','login':'bob'}}]},'reviews':{'nodes':[]}}";

	/**
	 * Started before and closed after each test.
	 */
	private HostingTestServer server;
	private GitHubGraphQlService service;

	@BeforeEach
	void setUp() throws IOException {
		server = new HostingTestServer();
		// Returns null for each credential, trust manager, hostname verifier and key manager, and
		// reports the proxy as ignored and not required for any host.
		final TlsSettings tls = new TlsSettings() {
			@Override
			public Credentials createCredentials(String id) {
				return null;
			}

			@Override
			public TrustManager createTrustManager(String clientId, BooleanFlag usage) {
				return null;
			}

			@Override
			public HostnameVerifier createHostnameVerifier(String clientId) {
				return null;
			}

			@Override
			public KeyManager createKeyManager(String clientId, BooleanFlag usage) {
				return null;
			}

			@Override
			public boolean isProxyIgnored(String host, String username) {
				return true;
			}

			@Override
			public boolean isProxyRequired(String host, String username) {
				return false;
			}
		};
		// the API URL of an Enterprise server is <server>/api/v3; GraphQL is served beside it
		service = new GitHubGraphQlService(server.url() + "/api/v3", "localhost", null, null, null, "ghp-token", tls,
				new BooleanFlag(false), new BooleanFlag(false), null, null, Runnable::run);
	}

	@AfterEach
	void tearDown() {
		// Releases the server after each test.
		server.close();
	}

	@Test
	void listsOpenPullRequestsOfTheSearchWithBranchesAndReviewers() {
		// The second search node carries only a number and a title; the list below expects one
		// result, so that node is not turned into a pull request.
		server.answer("POST /api/graphql", 200, "{'data':{'search':{'nodes':[" + PULL_REQUEST + ",{'number':3,'title':'An issue'}],"
				+ "'pageInfo':{'hasNextPage':false,'endCursor':null}}}}");

		final List<GitHubPullRequest> pullRequests = service.listPullRequests("is:pr is:open repo:octo/hello", 50, RetryCounter.fromNullable(1), ObjectIdFactory.SHA1);

		assertEquals(1, pullRequests.size());
		final GitHubPullRequest pullRequest = pullRequests.get(0);
		assertEquals(12, pullRequest.getNumber());
		assertEquals("Add feature", pullRequest.getName());
		// Branch names are checked by suffix, so any prefix on the ref names passes.
		assertTrue(pullRequest.getHeadBranch().getRefName().toString().endsWith("feature"));
		assertTrue(pullRequest.getTargetRef().getRefName().toString().endsWith("main"));
		final HostingTestServer.Request request = server.request("POST /api/graphql");
		// The token is sent as a bearer authorization.
		assertEquals("bearer ghp-token", request.authorization());
		final JSONObject body = (JSONObject) JSONValue.parse(request.body());
		// The search string reaches the server unchanged as the query variable.
		assertEquals("is:pr is:open repo:octo/hello", ((Map<?, ?>) body.get("variables")).get("query"));
	}

	@Test
	void createsAPullRequestInTheRepositoryOfTheOwner() throws IOException {
		// The same body answers both requests: the repository lookup reads its id and the mutation
		// reads the pull request.
		server.answer("POST /api/graphql", 200, "{'data':{'repository':{'id':'R_1'},'createPullRequest':{'pullRequest':" + PULL_REQUEST + "}}}");

		final GitHubPullRequest created = service.createPullRequest("octo", "hello", "feature", "main", "Add feature", "Details", false, 50, ObjectIdFactory.SHA1);

		assertEquals(12, created.getNumber());
		final List<HostingTestServer.Request> requests = server.requests;
		// One lookup by owner and name, then one creation.
		assertEquals(2, requests.size());
		final Map<?, ?> lookup = (Map<?, ?>) ((JSONObject) JSONValue.parse(requests.get(0).body())).get("variables");
		assertEquals("octo", lookup.get("owner"));
		assertEquals("hello", lookup.get("name"));
		final Map<?, ?> create = (Map<?, ?>) ((JSONObject) JSONValue.parse(requests.get(1).body())).get("variables");
		// The id read from the first answer is the one the creation names.
		assertEquals("R_1", create.get("repositoryId"));
		assertEquals("feature", create.get("head"));
		assertEquals("main", create.get("base"));
		assertEquals("Add feature", create.get("title"));
	}

	@Test
	void createsThePullRequestOfABranchThroughTheRepositorysService() throws Exception {
		// Holds the repository fields the connected service reads as well as the creation result.
		server.answer("POST /api/graphql", 200, "{'data':{'repository':{'id':'R_1','name':'hello','owner':{'login':'octo'},'url':'https://ghe.example/octo/hello',"
				+ "'sshUrl':'git@ghe.example:octo/hello.git','hasIssuesEnabled':true,'parent':null,'defaultBranchRef':{'name':'main'}},"
				+ "'createPullRequest':{'pullRequest':" + PULL_REQUEST + "}}}");
		final RepoSettings repository = new RepoSettings("octo", "hello");

		final GitHubPullRequest created = connect(repository).createPullRequest(repository, "Add feature", "feature", "main", "Details", false);

		assertEquals(12, created.getNumber());
		// Only the last request is checked, so any lookups before it are not counted.
		final HostingTestServer.Request create = server.requests.get(server.requests.size() - 1);
		final Map<?, ?> variables = (Map<?, ?>) ((JSONObject) JSONValue.parse(create.body())).get("variables");
		assertEquals("feature", variables.get("head"));
		assertEquals("main", variables.get("base"));
		assertEquals("Add feature", variables.get("title"));
	}

	@Test
	void editsAndDeletesACommentOfAPullRequestThroughTheCommentActions(@TempDir Path dir) throws Exception {
		// Template for one comment, with its body filled in by formatted.
		final String comment = "{'id':'IC_5','databaseId':5,'updatedAt':'2024-05-02T10:00:00Z','body':'%s','author':{'login':'ann','id':'U_1'}}";
		// One body serves every request in the sequence: the repository, the creation, the
		// comments of the pull request, the update and the deletion.
		server.answer("POST /api/graphql", 200, "{'data':{'repository':{'id':'R_1','name':'hello','owner':{'login':'octo'},'url':'https://ghe.example/octo/hello',"
				+ "'sshUrl':'git@ghe.example:octo/hello.git','hasIssuesEnabled':true,'parent':null,'defaultBranchRef':{'name':'main'}},"
				+ "'createPullRequest':{'pullRequest':" + PULL_REQUEST + "},'node':{'comments':{'nodes':[" + comment.formatted("Looks fine") + "],'pageInfo':{'hasNextPage':false,'endCursor':null}},"
				+ "'reviewThreads':{'nodes':[],'pageInfo':{'hasNextPage':false,'endCursor':null}}},"
				+ "'updateIssueComment':{'issueComment':" + comment.formatted("Approved") + "},'deleteIssueComment':{'clientMutationId':null}}}");
		final RepoSettings repository = new RepoSettings("octo", "hello");
		final GitHubPullRequestService service = connect(repository);
		final GitHubPullRequest pullRequest = service.createPullRequest(repository, "Add feature", "feature", "main", "Details", false);
		// Loads the comments of the created pull request; the first one read back carries the body
		// "Looks fine".
		final IssueCommentData loaded = (IssueCommentData) service.addComments(List.of(pullRequest), request -> pullRequest.getRepositoryInfo().getCommitRef().getId(), null, null).get(0);
		assertEquals("Looks fine", loaded.getText());
		// Store shared by both actions.
		final GitHubPullRequestStore store = new GitHubPullRequestStore();

		try (GitRepository git = TestRepository.create(dir).open()) {
			// The labelled action carries the new text, "Approved", and sends the update.
			new LabelledGitHubAction(null, null, ref -> store, loaded, "Approved").execute(() -> dir, service, store, git, Sinks.output(), ModelNotifier.NONE,
					repo -> { }, Progress.NONE, CancelToken.NONE, () -> null);
			// The simple action carries only the comment and sends the deletion, after the update.
			new SimpleGitHubAction(null, null, ref -> store, loaded).execute(() -> dir, service, store, git, Sinks.output(), ModelNotifier.NONE,
					repo -> { }, Progress.NONE, CancelToken.NONE, () -> null);
		}

		final List<HostingTestServer.Request> requests = server.requests;
		// The update is second to last, since the deletion follows it.
		final JSONObject update = (JSONObject) JSONValue.parse(requests.get(requests.size() - 2).body());
		assertTrue(((String) update.get("query")).contains("updateIssueComment"), (String) update.get("query"));
		// The update sends only the comment id and its new body.
		assertEquals(Map.of("id", "IC_5", "body", "Approved"), update.get("variables"));
		final JSONObject delete = (JSONObject) JSONValue.parse(requests.get(requests.size() - 1).body());
		assertTrue(((String) delete.get("query")).contains("deleteIssueComment"), (String) delete.get("query"));
		// The deletion sends only the comment id.
		assertEquals(Map.of("id", "IC_5"), delete.get("variables"));
	}

	@Test
	void commentAddedToACommitOfASha256RepositoryIsStored(@TempDir Path dir) throws Exception {
		// git initialises the directory with SHA-256 object ids before the test repository uses
		// it.
		assertEquals(0, new ProcessBuilder(TestRepository.GIT.toString(), "init", "-q", "-b", "main", "--object-format=sha256", dir.toString()).start().waitFor());
		final TestRepository repo = TestRepository.create(dir);
		final String first = repo.write("a.txt", "a\n").commit("first");
		// The repository is referred to by its root directory.
		final RepoRef repoRef = repo::getRoot;
		try (GitRepository git = repo.open()) {
			final ObjectId commit = git.getIdFactory().fromString(first);
			// Targets the commit and the file a.txt in it.
			final CommitCommentTarget target = new CommitCommentTarget(new RepoSettings("octo", "hello"), new CommentContext(commit, FilePath.of("a.txt")));
			// Runs the add-comment operation as the program would, with the test command
			// environment.
			new CommentOperation(new AddCommentAction(null, null, repoRef, () -> null, target), repoRef, () -> null, "Looks fine")
					.execute(TestRepository.environment(), Sinks.output(), ModelNotifier.NONE, Progress.NONE, CancelToken.NONE);
			// Reads back the comments stored for the commit from the repository and keeps their
			// texts.
			final List<String> texts = CommentRequest.buildQuery(Set.of(commit), null, null, Set.of(), null, git.openHandle().getRepository()).stream()
					.map(ReviewAuthorRecord::getText).toList();
			assertEquals(List.of("Looks fine"), texts);
		}
	}

	/** The service of the repository on the server, through a connection as the program opens it. */
	private GitHubPullRequestService connect(RepoSettings repository) throws IOException {
		// Settings over an empty map serve as both stores of the proxy settings.
		final SettingsStore settings = new SettingsStore(new java.util.HashMap<>(), null);
		// The OAuth app names the server's URL and its /api/v3 API URL over HTTPS.
		final ConnectionContext connection = new ConnectionContext(new OAuthApp(Location.parse(server.url()), Location.parse(server.url() + "/api/v3"),
				null, null, null, null, null, UrlScheme.HTTPS), "localhost", null, new ProxySettings(settings, settings, "password"), new TrustStore() {
			// No fingerprint is known for any location, and fingerprints set later are dropped.
			@Override
			public String getFingerprint(String location) {
				return null;
			}

			@Override
			public void setFingerprint(String server, String fingerprint) {
			}
		}, null, Runnable::run, null);
		// The service reads ids with the SHA-1 factory.
		return new GitHubPullRequestService(repository, connection, ObjectIdFactory.SHA1);
	}

	@Test
	void reportsTheErrorsGitHubAnswers() {
		// The HTTP status is 200, so the failure shows only in the errors array.
		server.answer("POST /api/graphql", 200, "{'data':null,'errors':[{'message':'Could not resolve to a Repository'}]}");

		final IOException refused = assertThrows(IOException.class,
				() -> service.createPullRequest("octo", "gone", "feature", "main", "T", null, false, 50, ObjectIdFactory.SHA1));
		// The server's message survives in the cause of the thrown IOException.
		assertTrue(String.valueOf(refused.getCause()).contains("Could not resolve"), String.valueOf(refused.getCause()));
	}
}
