/*
 * Tests the TeamCity provider against a local HTTP server. The server answers a server-version
 * request and a fixed list of builds under /guestAuth/app/rest, and 404 with "{}" for any other
 * path. configure writes teamcity.url into the repository's Git config and reads a Model. plan
 * then creates the provider and asks buildPlan about refs/heads/main at one commit. The inner
 * Context supplies no proxy settings, plain URL connections and the test's executor.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.URL;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The TeamCity builds of the log's branches: read from the server that {@code teamcity.url} of the repository's Git
 * config names, the newest build per build configuration; a server that fails is reported as error.
 */
class TeamCityBuildsTest {
	@TempDir
	Path dir;

	private HttpServer server;
	private ExecutorService executor;
	/**
	 * Written by the server's handler with the query of the last builds request, read by the test
	 * afterwards.
	 */
	private final AtomicReference<String> buildsQuery = new AtomicReference<>();
	/**
	 * Set by a test and read in the handler, so a test can make only the builds request fail while
	 * the version request still succeeds.
	 */
	private volatile int buildsStatus = 200;

	@BeforeEach
	void setUp() throws Exception {
		executor = Executors.newCachedThreadPool();
		server = HostingTestServer.serve(exchange -> {
			final String path = exchange.getRequestURI().getPath();
			int status = 404;
			String body = "{}";
			if (path.equals("/guestAuth/app/rest/server")) {
				status = 200;
				body = "{\"version\":\"2025.1\"}";
			} else if (path.equals("/guestAuth/app/rest/builds")) {
				buildsQuery.set(exchange.getRequestURI().getQuery());
				status = buildsStatus;
				// Three builds: configuration Build has #12 FAILURE and #11 SUCCESS, and Test has
				// a running #5. Keeping the newest per configuration leaves two entries. The same
				// body is sent when the status is 500.
				body = "{\"build\":["
						+ "{\"number\":\"12\",\"status\":\"FAILURE\",\"state\":\"finished\",\"webUrl\":\"http://tc/12\",\"buildType\":{\"id\":\"Build\",\"name\":\"Compile\"}},"
						+ "{\"number\":\"11\",\"status\":\"SUCCESS\",\"state\":\"finished\",\"webUrl\":\"http://tc/11\",\"buildType\":{\"id\":\"Build\",\"name\":\"Compile\"}},"
						+ "{\"number\":\"5\",\"status\":\"SUCCESS\",\"state\":\"running\",\"webUrl\":\"http://tc/5\",\"buildType\":{\"id\":\"Test\",\"name\":\"Tests\"}}]}";
			}
			return new HostingTestServer.Answer(status, body);
		});
	}

	@AfterEach
	void tearDown() {
		// stop(0) closes the server without waiting for open exchanges.
		server.stop(0);
		executor.shutdownNow();
	}

	@Test
	void readsLatestBuildPerConfiguration() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		final String head = repo.write("a.txt", "a\n").commit("First");
		// This URL ends in a slash and the one in the error test does not, so both forms are
		// exercised.
		final Model model = configure(repo, "http://localhost:" + server.getAddress().getPort() + "/");

		final ApiPair result = plan(model, head);

		// The builds request must filter by the revision of the branch's commit.
		assertTrue(buildsQuery.get().contains("revision:" + head), buildsQuery.get());
		final Database builds = (Database) result.first;
		final Set<TeamCityBranch> entries = builds.get(Branch.of("refs/heads/main"));
		assertEquals(2, entries.size());
		for (TeamCityBranch entry : entries) {
			if (entry.getSummary().equals("Compile")) {
				// The entry carries the configuration name as summary and the build number as
				// author; #12 is newest, so Compile is a failure.
				assertEquals("12", entry.getAuthor());
				assertEquals(BranchStatus.failure, entry.getStatus());
			} else {
				assertEquals("Tests", entry.getSummary());
				// Tests' build says SUCCESS, but its state is running, and that gives pending.
				assertEquals(BranchStatus.pending, entry.getStatus());
			}
		}
	}

	@Test
	void serverErrorIsReported() throws Exception {
		buildsStatus = 500;
		final TestRepository repo = TestRepository.create(dir);
		final String head = repo.write("a.txt", "a\n").commit("First");
		final Model model = configure(repo, "http://localhost:" + server.getAddress().getPort());

		final GitException error = assertThrows(GitException.class, () -> plan(model, head));
		// The HTTP 500 on the builds request surfaces as this GitException message.
		assertEquals("Connection to TeamCity failed", error.getMessage());
	}

	@Test
	void withoutUrlThereIsNoProvider() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		repo.write("a.txt", "a\n").commit("First");

		// Without teamcity.url in the config, create gives no provider at all.
		assertNull(TeamCityProvider.create(load(repo), new Context(), () -> null, true));
	}

	private Model configure(TestRepository repo, String url) throws Exception {
		repo.git("config", "teamcity.url", url);
		return load(repo);
	}

	/**
	 * The handle is closed as soon as Model.create returns, so the model must already hold what
	 * the tests read from it.
	 */
	private static Model load(TestRepository repo) throws Exception {
		final PooledRepository handle = new RepoReader(TestRepository.GIT).read(repo.getRoot(), ReadMode.DEFAULT);
		try {
			return Model.create(repo.getRoot(), handle, null);
		} finally {
			handle.close();
		}
	}

	private ApiPair plan(Model model, String head) throws Exception {
		final TeamCityProvider provider = TeamCityProvider.create(model, new Context(), () -> null, true);
		final ObjectId id = model.getObjectIdFactory().fromString(head);
		final RefCandidate main = new RefCandidate(Branch.of("refs/heads/main"), id, "origin", new UserIdentity("origin"));
		return provider.buildPlan(new PlanRequest(List.of(main)), Set.of(), CancelMonitor.NONE);
	}

	private final class Context implements ProviderContext {
		@Override
		public ProxySettings getConnection() {
			return null;
		}

		@Override
		public UrlConnectionFactory getHttpClient() {
			// Each URL is opened with its own openConnection, with no proxy or client
			// configuration added.
			return URL::openConnection;
		}

		@Override
		public java.util.concurrent.Executor getExecutor() {
			return executor;
		}
	}
}
