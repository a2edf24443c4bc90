/*
 * Tests commit message generation against a loopback HTTP server that records the request's path,
 * body and Authorization header and answers with the status and body set by each test.
 * configuredRepository creates a repository whose Git config names an LLM "local" pointing at that
 * server and stages hello.txt. compose loads AiConfig from that config and runs a
 * CommitMessageComposer. Its ComposeExecutor passes callbacks that write each text-so-far into
 * message and each error into error, so the assertions read the results from there.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The commit dialog's AI message: the staged diff goes to the LLM configured in the repository's Git config and the
 * streamed answer becomes the message; an error answer of the service reaches the dialog as error.
 */
class AiCommitMessageTest {
	@TempDir
	Path dir;
	@TempDir
	Path settings;

	private HttpServer server;
	private ExecutorService executor;
	private final AtomicReference<String> requestBody = new AtomicReference<>();
	private final AtomicReference<String> requestPath = new AtomicReference<>();
	private final AtomicReference<String> authorization = new AtomicReference<>();
	/**
	 * Volatile because the server's thread reads status and answer; each test sets them before
	 * composing.
	 */
	private volatile int status = 200;
	private volatile String answer = "";

	@BeforeEach
	void setUp() throws IOException {
		// Settings are read from the test's own directory; tearDown clears the property again.
		System.setProperty("norterex.settings.dir", settings.toString());
		executor = Executors.newCachedThreadPool();
		// Records each request, then answers with the current status and answer.
		server = HostingTestServer.serve(exchange -> {
			requestPath.set(exchange.getRequestURI().getPath());
			requestBody.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			authorization.set(exchange.getRequestHeaders().getFirst("Authorization"));
			return new HostingTestServer.Answer(status, answer);
		});
	}

	@AfterEach
	void tearDown() {
		server.stop(0);
		executor.shutdownNow();
		System.clearProperty("norterex.settings.dir");
	}

	@Test
	void generatesMessageFromStagedDiff() throws Exception {
		// Two streamed deltas, "Add greeting" and " file", concatenate into the message; "data:
		// [DONE]" ends the stream.
		answer = "data: {\"choices\":[{\"delta\":{\"content\":\"Add greeting\"},\"finish_reason\":null}]}\n\n"
				+ "data: {\"choices\":[{\"delta\":{\"content\":\" file\"},\"finish_reason\":\"stop\"}]}\n\n"
				+ "data: [DONE]\n\n";
		final AtomicReference<String> message = new AtomicReference<>("");
		final AtomicReference<IOException> error = new AtomicReference<>();

		compose(message, error);

		// The configured URL ".../v1/" plus "chat/completions".
		assertEquals("/v1/chat/completions", requestPath.get());
		assertNull(error.get());
		assertEquals("Add greeting file", message.get());
		// The apiKey from the Git config is sent as a bearer token.
		assertEquals("Bearer secret-key", authorization.get());
		assertTrue(requestBody.get().contains("\"model\":\"test-model\""), requestBody.get());
		// The body carries the model and the staged diff, with the file name and its added line
		// "+Hello".
		assertTrue(requestBody.get().contains("hello.txt") && requestBody.get().contains("+Hello"), requestBody.get());
	}

	@Test
	void fencedAnswerLosesFencesAndItsDescriptionIsWrapped() throws Exception {
		// The fence lines arrive as deltas of their own, before and after the text.
		answer = "data: {\"choices\":[{\"delta\":{\"content\":\"```\\n\"},\"finish_reason\":null}]}\n\n"
				+ "data: {\"choices\":[{\"delta\":{\"content\":\"Add greeting file\\n\\n- hello.txt (added): the greeting that readers of "
				+ "the project see first when they open it\\n\"},\"finish_reason\":null}]}\n\n"
				+ "data: {\"choices\":[{\"delta\":{\"content\":\"```\"},\"finish_reason\":\"stop\"}]}\n\n"
				+ "data: [DONE]\n\n";
		final AtomicReference<String> message = new AtomicReference<>("");
		final AtomicReference<IOException> error = new AtomicReference<>();

		compose(message, error);

		// as the commit message editor gets it
		assertNull(error.get());
		// The fences are dropped and the bullet is wrapped: "- hello.txt (added): the greeting
		// that readers of the project see first" is 71 characters, adding " when" would make 76,
		// so "when" starts a new line without an indent.
		assertEquals("Add greeting file\n\n- hello.txt (added): the greeting that readers of the project see first\n"
				+ "when they open it\n", new AiCommitMessageFormatter().formatMessage(message.get()));
	}

	@Test
	void descriptionWordLongerThanTheLineStandsOnItsOwnLine() {
		final String path = "src/main/java/com/example/very/long/package/name/for/testing/wrapping/Greeting.java";
		// A word longer than the line, here the path, is never split: it stands alone between "-"
		// and the rest of the bullet.
		assertEquals("Update Greeting.java\n\n-\n" + path + "\n(modified): +1/-0 lines\n",
				new AiCommitMessageFormatter(true).formatMessage("Update Greeting.java\n\n- " + path + " (modified): +1/-0 lines"));
	}

	@Test
	void errorAnswerReportsServiceMessage() throws Exception {
		// A 401 answer with a JSON error body; the service's message becomes the IOException's
		// message and no text reaches message.
		status = 401;
		answer = "{\"error\":{\"message\":\"Incorrect API key provided\"}}";
		final AtomicReference<String> message = new AtomicReference<>("");
		final AtomicReference<IOException> error = new AtomicReference<>();

		compose(message, error);

		assertNotNull(error.get());
		assertEquals("Incorrect API key provided", error.get().getMessage());
		assertEquals("", message.get());
	}

	@Test
	void workingTreeWindowContextHandsConfigAndStagedDiffOn() throws Exception {
		answer = "data: {\"choices\":[{\"delta\":{\"content\":\"Add greeting\"},\"finish_reason\":\"stop\"}]}\n\ndata: [DONE]\n\n";
		final AtomicReference<String> message = new AtomicReference<>("");
		final AtomicReference<IOException> error = new AtomicReference<>();
		final TestRepository repo = configuredRepository();

		// what the window hands to the AI support when a repository is selected, as the commit message generation reads it
		final RepoFeatureContext selected = BranchesOutputFactory.create(new FileStatus("repo", repo.getRoot(), false),
				GitConfigLocations.create(settings.toString(), null), CommitNetProvider.EMPTY);
		// The context the factory creates for a repository is also a CommitContext, which supplies
		// the client that compose takes.
		final CommitContext context = (CommitContext) selected;
		composer(selected.getConfig().getCommitMessages().getFirst(), message, error).compose(context.getClient(), "", "", null);

		assertNull(error.get());
		assertEquals("Add greeting", message.get());
		// The staged diff travels through this path too.
		assertTrue(requestBody.get().contains("+Hello"), requestBody.get());
	}

	private void compose(AtomicReference<String> message, AtomicReference<IOException> error) throws Exception {
		final TestRepository repo = configuredRepository();
		final RepoReader reader = new RepoReader(TestRepository.GIT);
		// gitDir is read while the handle is open and captured by value, so the supplier given to
		// AiConfig still works after the handle is closed.
		final PooledRepository handle = reader.read(repo.getRoot(), ReadMode.DEFAULT);
		final Path gitDir = handle.getGitDir();
		final AiConfig aiConfig = AiConfig.load(handle.getConfig(), () -> gitDir);
		handle.close();
		// Composes for a repository state built from a node that only has the repository's path.
		composer(aiConfig.getCommitMessages().getFirst(), message, error).compose(RepoState.create(new Node(repo.getRoot()), true), "", "", null);
	}

	private TestRepository configuredRepository() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		repo.write("README", "readme\n").commit("Initial");
		// The section name "local" names the LLM; url takes the loopback server's port.
		repo.git("config", "norterex-ai-llm.local.type", "openai");
		repo.git("config", "norterex-ai-llm.local.url", "http://localhost:" + server.getAddress().getPort() + "/v1/");
		repo.git("config", "norterex-ai-llm.local.model", "test-model");
		repo.git("config", "norterex-ai-llm.local.apiKey", "secret-key");
		// hello.txt is staged but not committed, so it is the staged diff that generation sends.
		repo.write("hello.txt", "Hello\n").git("add", "hello.txt");
		return repo;
	}

	private CommitMessageComposer composer(CommitMessageConfig config, AtomicReference<String> message, AtomicReference<IOException> error)
			throws Exception {
		final CommandEnvironment environment = TestRepository.environment(executor);
		final AbstractLlmConnection connection = config.getProvider().open(new AiLogWriter(null, "test"), new KeySession());
		// Calls the task directly, with callbacks that keep the latest text-so-far in message,
		// ignore reasoning and store an error in error; CancelToken.NONE is passed as the cancel
		// token.
		final ComposeExecutor run = (composer, template, task, ui) ->
				task.run(textSoFar -> message.set(textSoFar.toString()), reasoning -> {}, error::set, true, CancelToken.NONE);
		// Usage statistics are kept in the test's settings directory.
		final UsageStats stats = UsageStats.load(LicenseInfo.create("1.0", settings), SettingsBackendFactory.DEFAULT, new HashSet<>());

		return new CommitMessageComposer(connection, config, environment, run, stats, "ai.commitMessageGeneration.");
	}

	/** The API key of the configuration, as it is handed out once the user consented. */
	private static final class KeySession implements AiSession {
		@Override
		public @NotNull SessionHandle beginRequest(RepoRef repoRef, @NotNull ConsentStore llm) {
			// Hands out the key stored for the LLM; the other callbacks do nothing.
			return new ApiToken(llm.getApiKey(), null);
		}

		@Override
		public void handleResponse(@NotNull SessionHandle handle, String response) {
		}

		@Override
		public void handleError(@NotNull SessionHandle handle) {
		}

		@Override
		public void finish() {
		}
	}

	/**
	 * Only the path is backed by a value; entry, state and model are null.
	 */
	private record Node(Path getPath) implements RepoNode {
		@Override
		public RepoEntry getEntry() {
			return null;
		}

		@Override
		public @NotNull NodeKind getState() {
			return null;
		}

		@Override
		public Model getModel() {
			return null;
		}
	}
}
