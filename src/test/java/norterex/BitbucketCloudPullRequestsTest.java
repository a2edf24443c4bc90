/*
 * Tests that the Log window's Bitbucket provider loads a repository's open pull requests for a
 * configured account. The test writes a hosting-providers.yml entry into a settings directory,
 * builds an AppContext on it, gives the account a token and creates a repository whose origin is
 * on bitbucket.org. answerBitbucketOn installs a JVM-wide URL handler that sends https requests
 * for bitbucket.org to a loopback HostingTestServer and records the URLs asked for in asked.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.miratra.norterex.AppContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The open pull requests of a bitbucket.org repository, as the Log window's Bitbucket provider loads them for a
 * configured bitbucket.org account: read from Bitbucket Cloud's API 2.0 below https://bitbucket.org/api, here answered
 * on the loopback.
 */
class BitbucketCloudPullRequestsTest {
	/**
	 * The same repository JSON serves as source, destination and the answer for the repository
	 * itself; its https clone link matches the origin URL set below.
	 */
	private static final String REPO = "{'full_name':'octo/hello','links':{'clone':[{'name':'https','href':'https://ann@bitbucket.org/octo/hello.git'}]}}";
	/**
	 * Static and volatile because the handler factory can be installed only once per JVM and
	 * outlives the test; later calls only change where it points.
	 */
	private static volatile URL loopback;
	/**
	 * The bitbucket.org URLs the handler redirected, in request order.
	 */
	private static final List<String> asked = new ArrayList<>();

	@TempDir
	Path dir;

	@Test
	void logLoadsTheOpenPullRequestsOfTheRepositoryWithTheirHeads() throws Exception {
		try (HostingTestServer server = new HostingTestServer()) {
			server.answer("GET /api/2.0/repositories/octo/hello/pullrequests", 200, "{'values':[{'id':7,'title':'Add e file','created_on':'2024-05-01T10:00:00.000000+00:00',"
					+ "'author':{'account_id':'u1','display_name':'Ann'},"
					+ "'source':{'repository':" + REPO + ",'branch':{'name':'feature-e'},'commit':{'hash':'4444444444444444444444444444444444444444'}},"
					+ "'destination':{'repository':" + REPO + ",'branch':{'name':'main'},'commit':{'hash':'555555555555'}}}]}")
					.answer("GET /api/2.0/repositories/octo/hello", 200, REPO);
			answerBitbucketOn(new URL(server.url()));
			// a bitbucket.org account as Preferences > Hosting Providers adds it: the entry, and its token in the saved passwords
			final Path settings = Files.createDirectories(dir.resolve("1.0"));
			// One provider entry with a random uuid and providerId bitbucket.
			Files.writeString(settings.resolve("hosting-providers.yml"), "providers:\n  -\n    uuid: " + UUID.randomUUID() + "\n    value: ann\n    name: Bitbucket\n    providerId: bitbucket\n");
			final LicenseInfo license = LicenseInfo.create("1.0", dir);
			final AppContext app = new AppContext(license, null, null, new SessionContext(new HashSet<>(), license, null), null, 0, Map.of(), Runnable::run, null, false, null, null);
			HostingProviders.setup(() -> Node.Edition.NONE, BitbucketProvider.create(app.getHttpSettings(), app.getHostingProviders()));
			// The account resolved for the only configured provider entry.
			final Session account = app.getHostingProviders().resolveProvider((ProviderSite) app.getHostingProviders().getAllProviders().get(0), false, null);
			account.setToken(new CachedToken("bb-token", Long.MAX_VALUE));
			account.clearCache();
			final TestRepository repo = TestRepository.create(Files.createDirectories(dir.resolve("hello")));
			repo.write("a.txt", "a\n").git("add", "a.txt");
			repo.commit("Add a");
			// The origin URL is what links the local repository to octo/hello.
			repo.git("remote", "add", "origin", "https://bitbucket.org/octo/hello.git");

			// as the Log window creates it
			final List<RefreshAnchor> pullRequests = new BitbucketHostingProvider(app, null, new ActionHost(null, app, null, null), app).loadPullRequests(repo.readModel());

			assertEquals(1, pullRequests.size());
			assertEquals(7, pullRequests.get(0).getNumber());
			assertEquals("4444444444444444444444444444444444444444", pullRequests.get(0).getRepositoryInfo().getCommitRef().getId().toString());
			// The repository is read first, then its pull requests.
			assertEquals(List.of("https://bitbucket.org/api/2.0/repositories/octo/hello", "https://bitbucket.org/api/2.0/repositories/octo/hello/pullrequests"), asked);
			// The account's token goes as a bearer token.
			assertEquals("Bearer bb-token", server.request("GET /api/2.0/repositories/octo/hello/pullrequests").authorization());
		}
	}

	/** Lets the requests to bitbucket.org go to the loopback server; the other https requests go as before. */
	private static void answerBitbucketOn(URL server) throws IOException {
		// Created before the factory is installed, so it keeps the JDK's own https handler; new
		// URL(https, spec) with an https spec reuses that handler, so other hosts do not loop back
		// into this factory.
		final URL https = new URL("https://bitbucket.org/");
		// URL.setURLStreamHandlerFactory may be called only once per JVM, so the factory is
		// installed only on the first call.
		if (loopback == null) {
			// Returning null for any other protocol keeps the default handler for it.
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL url) throws IOException {
					return openConnection(url, Proxy.NO_PROXY);
				}

				@Override
				protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
					if (!"bitbucket.org".equals(url.getHost())) {
						return new URL(https, url.toExternalForm()).openConnection(proxy);
					}
					asked.add(url.toString());
					// Keeps path and query from getFile and swaps in the loopback server's
					// protocol, host and port.
					return new URL(loopback.getProtocol(), loopback.getHost(), loopback.getPort(), url.getFile()).openConnection(proxy);
				}
			});
		}
		loopback = server;
	}
}
