/*
 * Runs DiscardTask on chosen paths in a repository whose first commit holds a.txt and b.txt, then
 * checks the files and git status. Tracked paths go back to their committed content, whether
 * staged or not. New paths, staged or untracked and including whole directories, are deleted.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Discarding local changes with the working tree window's discard job.
 */
class DiscardTest {

	@TempDir
	Path dir;

	private TestRepository repo;
	private CommandEnvironment environment;

	@BeforeEach
	void setUp() throws Exception {
		repo = TestRepository.create(dir);
		repo.write("a.txt", "one\n").write("b.txt", "one\n").commit("first");
		environment = TestRepository.environment();
	}

	@Test
	void trackedFilesReturnToHeadAndNewFilesAreDeleted() throws Exception {
		// b.txt is changed but not passed to discard, so it stays as the only modification in the
		// status.
		repo.write("a.txt", "two\n").write("b.txt", "two\n").write("new/c.txt", "c\n").write("d.txt", "d\n");
		repo.git("add", "a.txt", "new/c.txt");
		// "new" is a directory that holds a staged file; discarding the directory path deletes it
		// entirely.
		discard("a.txt", "new", "d.txt");

		assertEquals("one\n", Files.readString(repo.getRoot().resolve("a.txt")));
		assertFalse(Files.exists(repo.getRoot().resolve("new")));
		assertFalse(Files.exists(repo.getRoot().resolve("d.txt")));
		assertEquals(" M b.txt\n", repo.git("status", "--porcelain"));
	}

	@Test
	void deletedFileIsRestored() throws Exception {
		// a.txt is removed from both the index and the working tree, b.txt only from the working
		// tree; discarding both must leave a clean status.
		repo.git("rm", "-q", "a.txt");
		Files.delete(repo.getRoot().resolve("b.txt"));
		discard("a.txt", "b.txt");

		assertEquals("", repo.git("status", "--porcelain"));
	}

	private void discard(String... paths) throws GitException {
		final List<FilePath> files = java.util.Arrays.stream(paths).map(ContextRef::of).toList();
		new DiscardTask(files, null, repo::getRoot, repo.getRoot())
				.execute(environment, Sinks.output(), ModelNotifier.NONE, Progress.NONE, CancelToken.NONE);
	}
}
