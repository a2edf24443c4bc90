/*
 * Builds a repository where a.txt is "one" in the first commit, "two" in the second and "three" on
 * disk, unstaged. Each test resets main to the first commit through CommitResetTask and checks
 * HEAD, the index and the working tree with git itself. Because the three states of a.txt all
 * differ, each reset mode leaves its own porcelain status, and a failed reset can be told apart
 * from a successful one.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Resetting the current branch to a commit, as the log's reset menu runs it after the confirmation.
 */
class ResetTest {
	@TempDir
	Path dir;
	private TestRepository repo;
	private String first;
	private CommandEnvironment environment;

	@BeforeEach
	void setUp() throws Exception {
		repo = TestRepository.create(dir);
		// Keeps the id that commit returns, since every test resets to this commit.
		first = repo.write("a.txt", "one\n").commit("first");
		repo.write("a.txt", "two\n").commit("second");
		// Left unstaged so the tests can see whether a reset keeps or discards working tree
		// changes.
		repo.write("a.txt", "three\n");
		environment = TestRepository.environment();
	}

	private void reset(String commit, ResetMode mode) throws Exception {
		// The commit string is parsed as a SHA-1 id, and the task runs at once with its output
		// dropped and no progress or cancellation.
		new CommitResetTask(repo::getRoot, ObjectIdFactory.SHA1.fromString(commit), mode)
				.execute(environment, Sinks.output(), ModelNotifier.NONE, Progress.NONE, CancelToken.NONE);
	}

	@Test
	void softResetKeepsIndexAndWorkingTree() throws Exception {
		reset(first, ResetMode.SOFT);
		assertEquals(first + "\n", repo.git("rev-parse", "main"));
		// "MM": the index still holds "two", which differs from "one" in the reset HEAD, and the
		// file on disk, "three", differs from the index.
		assertEquals("MM a.txt\n", repo.git("status", "--porcelain"));
	}

	@Test
	void mixedResetKeepsOnlyTheWorkingTree() throws Exception {
		reset(first, ResetMode.MIXED);
		assertEquals(first + "\n", repo.git("rev-parse", "HEAD"));
		// The mixed reset makes the index match the first commit, so only the working tree column
		// shows a change.
		assertEquals(" M a.txt\n", repo.git("status", "--porcelain"));
		assertEquals("three\n", Files.readString(repo.getRoot().resolve("a.txt")));
	}

	@Test
	void hardResetDiscardsLocalChanges() throws Exception {
		reset(first, ResetMode.HARD);
		assertEquals(first + "\n", repo.git("rev-parse", "HEAD"));
		assertEquals("", repo.git("status", "--porcelain"));
		assertEquals("one\n", Files.readString(repo.getRoot().resolve("a.txt")));
	}

	@Test
	void resetToAnUnknownCommitFailsAndLeavesTheBranch() throws Exception {
		final String head = repo.git("rev-parse", "HEAD");
		// A well-formed id that no object in the repository has, so the task must throw before
		// main moves.
		assertThrows(GitException.class, () -> reset("0123456789012345678901234567890123456789", ResetMode.HARD));
		assertEquals(head, repo.git("rev-parse", "HEAD"));
		// The unstaged edit also survives the failed hard reset.
		assertEquals(" M a.txt\n", repo.git("status", "--porcelain"));
	}
}
