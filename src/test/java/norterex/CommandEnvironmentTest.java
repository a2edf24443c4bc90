/*
 * Opens a repository through the test command environment and reads its head id, ref state and
 * config. Once the environment is closed, it checks that Repository2's dump of open repositories,
 * written to standard error, no longer names the repository's .git directory.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The repositories that the windows' commands open through their command environment.
 */
class CommandEnvironmentTest {
	@TempDir
	Path dir;

	@Test
	void closedCommandKeepsNoRepositoryOpen() throws Exception {
		final TestRepository repository = TestRepository.create(dir).write("a.txt", "a\n");
		repository.commit("first");
		try (GitRepository client = TestRepository.environment().createClientEnvironment(repository::getRoot)) {
			assertNotNull(client.openHandle().getHeadId());
			assertNotNull(client.getRefState());
			// as the pull-request fetch of a hosting account reads it
			assertNotNull(client.getRefDatabase().getRepository().getConfig());
		}

		final PrintStream err = System.err;
		final ByteArrayOutputStream open = new ByteArrayOutputStream();
		// The dump writes to System.err, so standard error goes to a buffer for the call and is
		// restored in finally, even if the dump throws.
		System.setErr(new PrintStream(open, true, StandardCharsets.UTF_8));
		try {
			Repository2.dumpOpenRepositories();
		}
		finally {
			System.setErr(err);
		}
		assertFalse(open.toString(StandardCharsets.UTF_8).contains(repository.getRoot().resolve(".git").toString()));
	}
}
