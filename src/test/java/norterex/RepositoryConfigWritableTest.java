/*
 * Writes a user config into a home folder and a separate config file that the repository includes.
 * It then opens the repository with that home and checks which settings count as writable.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RepositoryConfigWritableTest {
	@TempDir
	Path dir;

	@Test
	void keysOfTheUserConfigAreWritableButIncludedOnesAreNot() throws Exception {
		final Path home = Files.createDirectories(dir.resolve("home"));
		Files.writeString(home.resolve(".gitconfig"), "[user]\n\tsigningkey = ABC\n");
		final TestRepository repository = TestRepository.create(Files.createDirectories(dir.resolve("repo")));
		Files.writeString(dir.resolve("inc"), "[user]\n\tname = Included\n");
		// include.path makes the repository read user.name from inc. A key that comes from an
		// included file is expected not to be writable.
		repository.git("config", "include.path", dir.resolve("inc").toString());

		try (Repository2 opened = Repository2.open(repository.getRoot(), null, GitConfigLocations.create(home.toString(), null))) {
			final RepositoryGitSettings settings = RepositoryGitSettings.of(opened.getConfig());
			assertTrue(settings.isWritable(ConfigKey.SIGNING_KEY));
			// user.email appears in neither file written here, yet it still counts as writable.
			assertTrue(settings.isWritable(ConfigKey.USER_EMAIL));
			assertFalse(settings.isWritable(ConfigKey.USER_NAME));
		}
	}
}
