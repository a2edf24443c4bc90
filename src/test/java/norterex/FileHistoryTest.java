/*
 * Runs git log --follow through GitOutput.lines on a client with a DirectExecutor and compares the
 * commit subjects it returns. The cases are a renamed file, a path that never existed, and a
 * directory outside any repository.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The history of one file, following renames, as the file history view loads it.
 */
class FileHistoryTest {
	@TempDir
	Path dir;

	private static final GitClient CLIENT = new GitClient(TestRepository.GIT, new DirectExecutor(), EnvMode.DEFAULT, ProgressMode.NONE, false);

	private static List<String> history(Path root, String path) throws GitException {
		return GitOutput.lines(CLIENT, root, "log", "--format=%s", "--follow", "--", path);
	}

	@Test
	void historyFollowsTheFileAcrossARename() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		// Four lines leave enough similarity after the rename and the one-line edit for git to
		// detect the rename; other.txt's commit lets the history skip a commit that does not touch
		// the file.
		repo.write("a.txt", "one\ntwo\nthree\nfour\n").write("other.txt", "x\n").commit("create");
		repo.write("other.txt", "y\n").commit("unrelated");
		repo.git("mv", "a.txt", "b.txt");
		repo.commit("rename");
		repo.write("b.txt", "one\ntwo\nthree\nfive\n").commit("edit");
		assertEquals(List.of("edit", "rename", "create"), history(repo.getRoot(), "b.txt"));
		// An unknown path yields an empty list, not an error.
		assertEquals(List.of(), history(repo.getRoot(), "missing.txt"));
	}

	@Test
	void historyOutsideARepositoryFails() throws Exception {
		assertThrows(GitException.class, () -> history(dir, "a.txt"));
	}
}
