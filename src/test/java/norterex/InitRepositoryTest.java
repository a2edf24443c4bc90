package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Initializing a repository in a directory that is none, as the Open Repository job runs it: git init with a client for
 * the directory, then the empty first commit.
 */
class InitRepositoryTest {

	@TempDir
	Path dir;

	@Test
	void plainDirectoryGetsARepositoryWithTheEmptyFirstCommit() throws Exception {
		Files.writeString(dir.resolve("a.txt"), "a\n");
		final CommandEnvironment environment = TestRepository.environment();
		try (GitRepository client = environment.createClientEnvironment(new ClientOptions(dir))) {
			new InitCommand2(client, dir).initRepository(OutputMode.NONE);
		}
		try (GitRepository client = environment.createClientEnvironment(new ClientOptions(dir))) {
			CommitUtils.createInitialCommit(Sinks.output(), client);
		}

		final Process log = new ProcessBuilder(TestRepository.GIT.toString(), "-C", dir.toString(), "log", "--format=%T", "HEAD").start();
		assertEquals("4b825dc642cb6eb9a060e54bf8d69288fbee4904", new String(log.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
	}
}
