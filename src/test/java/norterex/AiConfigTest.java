/*
 * Tests AiConfig.load on a fresh repository's Git config. setUp gives every test an LLM "local" of
 * type mistral with a service URL, and each test adds or changes keys with git config before load
 * reads the config through a pooled repository handle. The assertions check the LLMs and the
 * commit message configurations built from them, and the exact ConfigException message for each
 * invalid setting.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The AI settings of a repository's Git config that the commit message generation rests on: the LLMs with their
 * service URL and model, the commit message configurations that use them, and the refusal of invalid settings.
 */
class AiConfigTest {
	@TempDir
	Path dir;

	private TestRepository repo;

	@BeforeEach
	void setUp() throws Exception {
		repo = TestRepository.create(dir);
		repo.git("config", "norterex-ai-llm.local.type", "mistral");
		repo.git("config", "norterex-ai-llm.local.url", "http://localhost:1/api");
	}

	@Test
	void commitMessageUsesEachLlmWithoutOwnConfiguration() throws Exception {
		// "${generic}" is a preset that load resolves to a model name of the LLM's type;
		// urlQueryParams is appended to every endpoint.
		repo.git("config", "norterex-ai-llm.local.model", "${generic}");
		repo.git("config", "norterex-ai-llm.local.urlQueryParams", "api-version=2");

		final AiConfig config = load();

		final CommitMessageConfig message = config.getCommitMessages().getFirst();
		// With no commit message section of its own, each LLM gets a configuration of the same
		// name.
		assertEquals("local", message.getName());
		assertEquals("mistral-small-latest", message.getProvider().getModel());
		assertEquals("http://localhost:1/api/chat/completions?api-version=2", message.getProvider().endpoint("chat/completions").toString());
		assertSame(AiAvailability.present, config.getAvailability());
	}

	@Test
	void commitMessageConfigurationNamesItsLlm() throws Exception {
		repo.git("config", "norterex-ai-llm.local.model", "m");
		// A configuration that names an LLM that does not exist makes the whole load fail.
		repo.git("config", "norterex-ai-commit-message.short.llm", "other");

		assertEquals("LLM 'other' not found.", assertThrows(ConfigException.class, this::load).getMessage());

		repo.git("config", "norterex-ai-commit-message.short.llm", "local");
		repo.git("config", "norterex-ai-commit-message.short.maxDiffSize", "2k");
		final CommitMessageConfig message = load().getCommitMessages().getFirst();
		assertEquals("short", message.getName());
		// "2k" is read as 2 × 1024 = 2048.
		assertEquals(2048, message.getLimit());
	}

	@Test
	void disabledLlmIsLeftOut() throws Exception {
		repo.git("config", "norterex-ai-llm.local.model", "m");
		// A disabled LLM is dropped, and with it the commit message configuration it would have
		// had.
		repo.git("config", "norterex-ai-llm.local.enabled", "false");

		final AiConfig config = load();

		assertTrue(config.getLlms().isEmpty());
		assertTrue(config.getCommitMessages().isEmpty());
	}

	@Test
	void invalidSettingsAreRefused() throws Exception {
		// Each step fixes the previous error and adds the next, so every message is checked on its
		// own: missing model, unknown preset, a parameter value that is not accepted, unknown
		// type.
		assertEquals("Missing config option 'norterex-ai-llm.local.model'", assertThrows(ConfigException.class, this::load).getMessage());

		repo.git("config", "norterex-ai-llm.local.model", "${huge}");
		assertEquals("Invalid model preset '${huge}'", assertThrows(ConfigException.class, this::load).getMessage());

		repo.git("config", "norterex-ai-llm.local.model", "m");
		repo.git("config", "norterex-ai-llm.local.parameters", "[1]");
		assertEquals("Invalid parameter specification '[1]'", assertThrows(ConfigException.class, this::load).getMessage());

		repo.git("config", "norterex-ai-llm.local.type", "skynet");
		assertEquals("Invalid norterex-ai-llm type 'skynet'", assertThrows(ConfigException.class, this::load).getMessage());
	}

	private AiConfig load() throws Exception {
		// The handle is closed in every case; gitDir is captured before that so the supplier stays
		// usable.
		final PooledRepository handle = new RepoReader(TestRepository.GIT).read(repo.getRoot(), ReadMode.DEFAULT);
		try {
			final Path gitDir = handle.getGitDir();
			return AiConfig.load(handle.getConfig(), () -> gitDir);
		} finally {
			handle.close();
		}
	}

	@Test
	void annotationsWithoutNotesRefLoadSideBySide() throws Exception {
		repo.git("config", "norterex-ai-llm.local.model", "m");
		repo.git("config", "norterex-ai-commit-annotation.review.llm", "local");
		repo.git("config", "norterex-ai-commit-annotation.review.prompt", "Review the commit.");
		repo.git("config", "norterex-ai-commit-annotation.summary.llm", "local");
		repo.git("config", "norterex-ai-commit-annotation.summary.prompt", "Summarize the commit.");

		final AiConfig config = load();

		// Two annotation configurations without a notes ref both load, and no notes refs come of
		// them.
		assertEquals(2, config.getAnnotations().size());
		assertTrue(config.getNotesRefs().isEmpty());
	}
}
