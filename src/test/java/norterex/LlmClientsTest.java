package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The answers of the other LLM services the AI requests go to, each configured in the repository's Git config with
 * its {@code url}: Anthropic's event stream, Ollama's JSON lines, the responses API of OpenAI, and their error
 * answers.
 */
class LlmClientsTest {
	@TempDir
	Path dir;

	private HttpServer server;
	private final AtomicReference<String> requestPath = new AtomicReference<>();
	private final AtomicReference<String> requestBody = new AtomicReference<>();
	private final AtomicReference<String> apiKey = new AtomicReference<>();
	private volatile int status = 200;
	private volatile String answer = "";

	@BeforeEach
	void setUp() throws IOException {
		server = HostingTestServer.serve(exchange -> {
			requestPath.set(exchange.getRequestURI().getPath());
			requestBody.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			apiKey.set(exchange.getRequestHeaders().getFirst("x-api-key"));
			return new HostingTestServer.Answer(status, answer);
		});
	}

	@AfterEach
	void tearDown() {
		server.stop(0);
	}

	@Test
	void anthropicStreamsTextDeltas() throws Exception {
		answer = "event: message_start\ndata: {\"type\":\"message_start\"}\n\n"
				+ "data: {\"type\":\"content_block_start\"}\n\n"
				+ "data: {\"type\":\"content_block_delta\",\"delta\":{\"type\":\"text_delta\",\"text\":\"Fix \"}}\n\n"
				+ "data: {\"type\":\"content_block_delta\",\"delta\":{\"type\":\"text_delta\",\"text\":\"login\"}}\n\n"
				+ "data: {\"type\":\"content_block_stop\"}\n\n";

		assertEquals("Fix login", ask("anthropic", null));
		assertEquals("/v1/messages", requestPath.get());
		assertEquals("secret-key", apiKey.get());
		assertTrue(requestBody.get().contains("\"max_tokens\":8192"), requestBody.get());
		assertTrue(requestBody.get().contains("\"model\":\"test-model\""), requestBody.get());
	}

	@Test
	void anthropicErrorNamesTypeAndMessage() throws Exception {
		status = 529;
		answer = "{\"type\":\"error\",\"error\":{\"type\":\"overloaded_error\",\"message\":\"Overloaded\"}}";

		final IOException error = assertThrows(IOException.class, () -> ask("anthropic", null));
		assertEquals("overloaded_error: Overloaded", error.getMessage());
	}

	@Test
	void ollamaReadsJsonLinesUntilDone() throws Exception {
		answer = "{\"message\":{\"role\":\"assistant\",\"content\":\"Update \"},\"done\":false}\n"
				+ "{\"message\":{\"role\":\"assistant\",\"content\":\"docs\"},\"done\":false}\n"
				+ "{\"done\":true}\n"
				+ "{\"message\":{\"content\":\" ignored\"},\"done\":false}\n";

		assertEquals("Update docs", ask("ollama", null));
		assertEquals("/v1/api/chat", requestPath.get());
		assertTrue(requestBody.get().contains("\"model\":\"test-model\""), requestBody.get());
	}

	@Test
	void openAiResponsesApiChecksFinalText() throws Exception {
		answer = "data: {\"type\":\"response.output_item.added\",\"sequence_number\":0,\"output_index\":0,\"item\":{\"type\":\"message\",\"id\":\"m1\"}}\n\n"
				+ "data: {\"type\":\"response.output_text.delta\",\"sequence_number\":1,\"item_id\":\"m1\",\"output_index\":0,\"content_index\":0,\"delta\":\"Add tests\"}\n\n"
				+ "data: {\"type\":\"response.completed\",\"sequence_number\":2,\"response\":{\"output\":[{\"id\":\"m1\",\"content\":[{\"text\":\"Add tests\"}]}]}}\n\n";

		assertEquals("Add tests", ask("openai", "responses"));
		assertEquals("/v1/responses", requestPath.get());
		assertTrue(requestBody.get().contains("\"input\":["), requestBody.get());
	}

	@Test
	void openAiResponsesApiRefusesSkippedSequence() throws Exception {
		answer = "data: {\"type\":\"response.created\",\"sequence_number\":2}\n\n";

		final IOException error = assertThrows(IOException.class, () -> ask("openai", "responses"));
		assertTrue(error.getMessage().contains("invalid sequence_number 2"), error.getMessage());
	}

	/** Asks the LLM of the repository's configuration as an AI request of the program does; returns its answer. */
	private String ask(String type, String api) throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		repo.git("config", "norterex-ai-llm.local.type", type);
		repo.git("config", "norterex-ai-llm.local.url", "http://localhost:" + server.getAddress().getPort() + "/v1");
		repo.git("config", "norterex-ai-llm.local.model", "test-model");
		repo.git("config", "norterex-ai-llm.local.apiKey", "secret-key");
		if (api != null) {
			repo.git("config", "norterex-ai-llm.local.api", api);
		}
		final PooledRepository handle = new RepoReader(TestRepository.GIT).read(repo.getRoot(), ReadMode.DEFAULT);
		final Path gitDir = handle.getGitDir();
		final AiConfig config = AiConfig.load(handle.getConfig(), () -> gitDir);
		handle.close();

		final ConsentStore llm = config.getLlms().getFirst();
		final StringBuilder text = new StringBuilder();
		final TextSink sink = llm.getSinkWrapper().wrap(new ConsumerSink(text::append, s -> {}));
		llm.createConnection(new AiLogWriter(null, "test"), new KeySession()).request(repo::getRoot, "Write a message", token -> sink.appendContent((String) token));
		sink.finish();
		return text.toString();
	}

	/** The API key of the configuration, as it is handed out once the user consented. */
	private static final class KeySession implements AiSession {
		@Override
		public @NotNull SessionHandle beginRequest(RepoRef repoRef, @NotNull ConsentStore llm) {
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
}
