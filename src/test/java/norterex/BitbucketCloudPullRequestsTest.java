package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * The open pull requests of a bitbucket.org repository, as the log loads them: read from Bitbucket Cloud's API 2.0
 * below https://bitbucket.org/api, here answered on the loopback.
 */
class BitbucketCloudPullRequestsTest {
	private static final String REPO = "{'full_name':'octo/hello','links':{'clone':[{'name':'https','href':'https://ann@bitbucket.org/octo/hello.git'}]}}";

	@Test
	void readsTheOpenPullRequestsOfTheRepositoryWithTheirHeads() throws Exception {
		try (HostingTestServer server = new HostingTestServer()) {
			server.answer("GET /api/2.0/repositories/octo/hello/pullrequests", 200, "{'values':[{'id':7,'title':'Add e file','created_on':'2024-05-01T10:00:00.000000+00:00',"
					+ "'author':{'account_id':'u1','display_name':'Ann'},"
					+ "'source':{'repository':" + REPO + ",'branch':{'name':'feature-e'},'commit':{'hash':'4444444444444444444444444444444444444444'}},"
					+ "'destination':{'repository':" + REPO + ",'branch':{'name':'main'},'commit':{'hash':'555555555555'}}}]}")
					.answer("GET /api/2.0/repositories/octo/hello", 200, REPO);
			final Session account = new Session(new Object(), UUID.randomUUID(), new Preferences2() {
				@Override
				public StoredEntry getEntry(String key) {
					return null;
				}

				@Override
				public void setValue(String key, String value) {
				}
			});
			final URL loopback = new URL(server.url());
			final List<String> asked = new ArrayList<>();
			final ApiClient api = new ApiClient(BitbucketSite.create(null, UrlScheme.HTTPS), new RepositoryAccess("bb-token", account),
					url -> asked.add(url.toString()) ? new URL(loopback.getProtocol(), loopback.getHost(), loopback.getPort(), url.getFile()).openConnection() : null, null, null, null);
			final PullRequestService service = new PullRequestService(new BitbucketRepository("octo", "hello"), api, account, ObjectIdFactory.SHA1);

			final List<BitbucketDirectedPullRequest> pullRequests = BitbucketRefresher.fetchPullRequests(service, service.fetchRepository().getKind(), null).getItems();

			assertEquals(1, pullRequests.size());
			final CommitInfo3 pullRequest = pullRequests.get(0).getCommit();
			assertEquals(7, pullRequest.getNumber());
			assertEquals("4444444444444444444444444444444444444444", pullRequest.getRepositoryInfo().getCommitRef().getId().toString());
			assertEquals(List.of("https://bitbucket.org/api/2.0/repositories/octo/hello", "https://bitbucket.org/api/2.0/repositories/octo/hello/pullrequests"), asked);
			assertEquals("Bearer bb-token", server.request("GET /api/2.0/repositories/octo/hello/pullrequests").authorization());
		}
	}
}
