/*
 * Tests AzureRepositoryApi against a loopback HostingTestServer that answers canned JSON, written
 * with single quotes, for method and path keys and records each request. setUp creates an account
 * whose key-value store is an in-memory map, whose URL is the server plus "/tfs" and whose access
 * token is entered by hand. api() builds a new API object through ApiFactory on each call, so a
 * change to the account takes effect on the next call.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The pull requests of an Azure DevOps Server repository, read through the REST API the account's server URL names.
 */
class AzureDevOpsPullRequestsTest {
	private static final String HEAD = "1111111111111111111111111111111111111111";
	private static final String BASE = "2222222222222222222222222222222222222222";
	/**
	 * The path prefix the server answers for this account URL and repository id.
	 */
	private static final String API = "/tfs/coll/proj/_apis/git/repositories/repo/";

	private HostingTestServer server;
	private AzureAccount account;
	private final AzureRepoId repoId = new AzureRepoId(new HostName("coll"), "Proj", "Repo");

	@BeforeEach
	void setUp() throws IOException {
		server = new HostingTestServer();
		final Map<String, String> values = new HashMap<>();
		// getEntry gives null for a key that was never set, and otherwise an entry that returns
		// the stored value.
		account = new AzureAccount(new Object(), UUID.randomUUID(), "server", new KeyValueStore() {
			@Override
			public StoredEntry getEntry(String key) {
				final String value = values.get(key);
				return value == null ? null : () -> value;
			}

			@Override
			public void setValue(String key, String value) {
				values.put(key, value);
			}
		});
		account.setUrl(Location.parse(server.url() + "/tfs"));
		account.setManualAccessToken("pat-token");
	}

	@AfterEach
	void tearDown() {
		server.close();
	}

	private AzureRepositoryApi api() throws Exception {
		return ApiFactory.createApi(false, null, new RepositoryRef(repoId, account), ObjectIdFactory.SHA1, null).api;
	}

	@Test
	void listsActivePullRequestsWithTheirBranchesAndCommits() throws Exception {
		// One active pull request with its source and target refs, creator and the commits of its
		// last merge.
		server.answer("GET " + API + "pullrequests?", 200, "{'count':1,'value':[{'pullRequestId':7,'title':'Add feature','description':'Details',"
				+ "'sourceRefName':'refs/heads/feature','targetRefName':'refs/heads/main','creationDate':'2024-05-01T10:00:00Z',"
				+ "'createdBy':{'displayName':'Ann','uniqueName':'ann@example.com'},"
				+ "'lastMergeSourceCommit':{'commitId':'" + HEAD + "'},'lastMergeTargetCommit':{'commitId':'" + BASE + "'}}]}");

		final SiteResult result = api().fetchPullRequests(1, null);

		assertFalse(result.isEnabled());
		final List<?> items = result.getItems();
		assertEquals(1, items.size());
		final AzurePullRequest pullRequest = (AzurePullRequest) items.get(0);
		assertEquals(7, pullRequest.getNumber());
		assertEquals("Add feature", pullRequest.getName());
		assertEquals("Details", pullRequest.getDescription());
		// The creator's display name becomes the tag's name.
		assertEquals("Ann", pullRequest.getTag().getName());
		assertTrue(pullRequest.getRepositoryInfo().getRefName().toString().contains("feature"), pullRequest.getRepositoryInfo().getRefName().toString());
		assertTrue(pullRequest.getRef().getRefName().toString().contains("main"), pullRequest.getRef().getRefName().toString());
		final HostingTestServer.Request request = server.request("GET " + API + "pullrequests?");
		// Only active pull requests are asked for, and the request names an API version.
		assertTrue(request.uri().contains("searchCriteria.status=active") && request.uri().contains("api-version="), request.uri());
		// a personal access token goes as the password of basic authentication
		assertEquals("Basic " + java.util.Base64.getEncoder().encodeToString(":pat-token".getBytes()), request.authorization());
	}

	@Test
	void readsThreadsAsGeneralAndFileCommentsWithReplies() throws Exception {
		server.answer("GET " + API + "pullrequests?", 200, "{'value':[{'pullRequestId':7,'title':'T','sourceRefName':'refs/heads/f','targetRefName':'refs/heads/main',"
				+ "'lastMergeSourceCommit':{'commitId':'" + HEAD + "'},'lastMergeTargetCommit':{'commitId':'" + BASE + "'}}]}");
		// Thread 1 has a comment, a reply to it (parentCommentId 1) and a system comment; thread 2
		// is a file comment; thread 3 is deleted.
		server.answer("GET " + API + "pullRequests/7/threads", 200, "{'value':["
				+ "{'id':1,'comments':[{'id':1,'content':'Looks good','author':{'displayName':'Bob'},'publishedDate':'2024-05-02T10:00:00Z'},"
				+ "{'id':2,'parentCommentId':1,'content':'Thanks','author':{'displayName':'Ann'}},"
				+ "{'id':3,'content':'Policy','commentType':'system'}]},"
				+ "{'id':2,'threadContext':{'filePath':'/src/a.txt','rightFileStart':{'line':4,'offset':1}},'comments':[{'id':1,'content':'Typo'}]},"
				+ "{'id':3,'isDeleted':true,'comments':[{'id':1,'content':'gone'}]}]}");
		final AzureRepositoryApi api = api();
		final AzurePullRequest pullRequest = (AzurePullRequest) api.fetchPullRequests(1, null).getItems().get(0);

		final CommentBundle comments = api.readComments(pullRequest, ObjectIdFactory.SHA1.fromString(HEAD), 1);

		final List<?> general = (List<?>) comments.first;
		final List<?> files = (List<?>) comments.second;
		// The system comment and the deleted thread are left out, leaving two general comments and
		// one file comment.
		assertEquals(2, general.size());
		assertEquals("Looks good", ((BaseActivity) general.get(0)).getMessage());
		final PullRequestComment reply = (PullRequestComment) general.get(1);
		assertEquals("Thanks", reply.getMessage());
		// The reply is linked to the comment it answers.
		assertEquals(general.get(0), reply.getParent());
		assertEquals(1, files.size());
		final BaseActivity fileComment = (BaseActivity) files.get(0);
		assertEquals("Typo", fileComment.getMessage());
	}

	/** Git sends no credentials with an empty user name, so a push answers the token with a user name. */
	@Test
	void pushesAnswerTheTokenWithAUserName() {
		// The token is supplied through a supplier; the user name must not be empty.
		final AzureCredentials credentials = new AzureCredentials(null, account, () -> () -> "pat-token");
		assertFalse(credentials.getUserName().isEmpty());
		assertEquals("pat-token", credentials.getPassword());
	}

	@Test
	void refusesAnAccountWithoutTokenAndReportsTheServersError() throws Exception {
		// The error message includes both the status code and the server's own message.
		server.answer("GET " + API + "pullrequests?", 401, "{'message':'TF400813: not authorized'}");
		final IOException refused = assertThrows(IOException.class, () -> api().fetchPullRequests(1, null));
		assertTrue(refused.getMessage().contains("401") && refused.getMessage().contains("TF400813"), refused.getMessage());

		// Without a token, building the API fails before any request is sent.
		account.setManualAccessToken(null);
		assertThrows(IOException.class, this::api);
	}

	@Test
	void deletesACommentWhoseAnswerHasNoBody() throws Exception {
		server.answer("POST " + API + "pullRequests/7/threads/1/comments/2", 200, "");

		// The thread goes in the upper 16 bits and the comment in the lower ones: (1 << 16) | 2 =
		// 65538, which is thread 1, comment 2 in the URL.
		api().deleteComment(7, (1 << 16) | 2);

		assertEquals("POST", server.request("POST " + API + "pullRequests/7/threads/1/comments/2").method());
	}
}
