/*
 * Checks blame against small repositories built in a temporary directory, through two entry
 * points. BlameWindow.load blames the file at its newest commit. BlameCalculator blames it at an
 * older revision, through a repository opened by a command environment. Blaming a path that the
 * repository lacks must end in a GitException.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlameTest {
	@TempDir
	Path dir;

	/**
	 * Builds a client on the test git executable, with the default environment and no progress
	 * reporting, on a new cached thread pool for each call.
	 */
	private static GitClient client() {
		return new GitClient(TestRepository.GIT, Executors.newCachedThreadPool(), EnvMode.DEFAULT, ProgressMode.NONE, false);
	}

	@Test
	void blameNamesTheCommitOfEachLine() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		final String first = repo.write("a.txt", "one\ntwo\n").commit("first");
		final String second = repo.write("a.txt", "one\nTWO\nthree\n").commit("second");
		final List<BlameWindow.BlameLine> lines = BlameWindow.load(repo.getRoot(), "a.txt", null, client());
		assertEquals(List.of(first, second, second), lines.stream().map(BlameWindow.BlameLine::commit).toList());
		assertEquals("TWO", lines.get(1).text());
		assertEquals("second", lines.get(1).summary());
		assertEquals("Test User", lines.get(0).author());
	}

	@Test
	void blameAtRevisionThroughCalculator() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		final String first = repo.write("a.txt", "one\ntwo\n").commit("first");
		repo.write("a.txt", "changed\n").commit("second");
		final GitClient client = client();
		// The repository handle is used only inside the try-with-resources block, so the blame
		// result is read before the environment closes.
		try (GitRepository git = new CommandEnvironment(new GitRepoContext(client), false, null).createClientEnvironment(() -> repo.getRoot())) {
			final Repository2 repository = git.openHandle().getRepository();
			final ObjectId revision = repository.getRefMap().fromString(first);
			// The revision is the first commit, so the file is blamed as it stood there and the
			// second commit's "changed" content does not appear.
			final BlameResult result = BlameCalculator.calculate(repository, new BlameCalculator.Options(client, "a.txt", revision));
			assertEquals(List.of("one", "two"), result.getLines());
		}
	}

	@Test
	void blameOfUnknownFileFails() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		repo.write("a.txt", "one\n").commit("first");
		assertThrows(GitException.class, () -> BlameWindow.load(repo.getRoot(), "missing.txt", null, client()));
	}
}
