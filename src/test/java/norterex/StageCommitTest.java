/*
 * Builds a repository with a.txt committed once and runs StageAndCommitOperation and UnstageTask
 * directly through execute, checking the results with git. Two create overloads are used: one
 * takes a list of NodeInfo and stages exactly those paths before committing, the other takes a set
 * of roots and commits what the index already holds. The message history in CacheStore is checked
 * after the job's result has handled its success.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Staging, unstaging and committing as the working tree window's commit and unstage actions schedule them.
 */
class StageCommitTest {

	@TempDir
	Path dir;

	private TestRepository repo;
	private CommandEnvironment environment;

	@BeforeEach
	void setUp() throws Exception {
		repo = TestRepository.create(dir);
		repo.write("a.txt", "one\n").commit("first");
		environment = TestRepository.environment();
	}

	@Test
	void commitStagesTheGivenFilesAndCommitsWithTheMessage() throws Exception {
		repo.write("a.txt", "two\n").write("b.txt", "new\n").write("c.txt", "left\n");
		final CacheStore messages = new CacheStore();
		final List<Object> cleared = new java.util.ArrayList<>();
		// Records each argument the store passes to its listeners, so the test sees which root was
		// announced.
		messages.addListener(cleared::add);
		final RepoRef root = repo::getRoot;
		final List<NodeInfo> include = List.of(new NodeInfo(root, ContextRef.of("a.txt")), new NodeInfo(root, ContextRef.of("b.txt")));
		// The message ends with trailing spaces and blank lines; c.txt is written but left out of
		// the include list.
		final Result result = StageAndCommitOperation.create(root, new CommitStrategy("Second  \n\n", null, messages), include, false, false, false, false, null)
				.execute(environment, Sinks.output(), ModelNotifier.NONE, Progress.NONE, CancelToken.NONE);

		// The commit message has lost the trailing spaces that were typed after "Second".
		assertEquals("Second\n\n", repo.git("log", "-1", "--format=%B"));
		assertEquals("M\ta.txt\nA\tb.txt\n", repo.git("show", "--name-status", "--format=", "HEAD"));
		// c.txt was not in the include list, so it stays untracked.
		assertEquals("?? c.txt\n", repo.git("status", "--porcelain"));
		result.handleSuccess(() -> null);
		// The history keeps the message exactly as typed, spaces included, and the listener was
		// called once, with the root.
		assertEquals(List.of("Second  \n\n"), messages.getEntries(root));
		assertEquals(List.of(root), cleared);
	}

	@Test
	void commitOfMovedAndDeletedFilesRecordsTheRenameAndRemoval() throws Exception {
		repo.write("b.txt", "keep\n").commit("second");
		java.nio.file.Files.move(repo.getRoot().resolve("a.txt"), repo.getRoot().resolve("moved.txt"));
		java.nio.file.Files.delete(repo.getRoot().resolve("b.txt"));
		final RepoRef root = repo::getRoot;
		// Listing both the missing a.txt and the new moved.txt stages both sides, so git can pair
		// them as a rename; b.txt is listed as a deletion.
		final List<NodeInfo> include = List.of(new NodeInfo(root, ContextRef.of("a.txt")), new NodeInfo(root, ContextRef.of("moved.txt")),
				new NodeInfo(root, ContextRef.of("b.txt")));
		StageAndCommitOperation.create(root, new CommitStrategy("Move", null, new CacheStore()), include, false, false, false, false, null)
				.execute(environment, Sinks.output(), ModelNotifier.NONE, Progress.NONE, CancelToken.NONE);

		// -M makes git show detect renames; R100 means moved.txt has exactly the old content of
		// a.txt.
		assertEquals("D\tb.txt\nR100\ta.txt\tmoved.txt\n", repo.git("show", "-M", "--name-status", "--format=", "HEAD"));
		assertEquals("", repo.git("status", "--porcelain"));
	}

	@Test
	void amendReplacesTheLastCommit() throws Exception {
		final String first = repo.git("rev-parse", "HEAD").trim();
		repo.write("b.txt", "new\n").git("add", "b.txt");
		// The root-set overload, with amend set; b.txt was already staged with git add.
		StageAndCommitOperation.create(Set.of((RepoRef) repo::getRoot), new CommitStrategy("Amended", null, new CacheStore()), true, false, false, null)
				.execute(environment, Sinks.output(), ModelNotifier.NONE, Progress.NONE, CancelToken.NONE);

		// Still one commit, so the amend replaced the first commit rather than adding a new one.
		assertEquals("1\n", repo.git("rev-list", "--count", "HEAD"));
		assertEquals("Amended\n", repo.git("log", "-1", "--format=%s"));
		// Both files show as added because the amended commit is still the root commit.
		assertEquals("A\ta.txt\nA\tb.txt\n", repo.git("show", "--name-status", "--format=", "HEAD"));
		assertEquals(false, first.equals(repo.git("rev-parse", "HEAD").trim()));
	}

	@Test
	void commitWithEmptyMessageIsRefused() throws Exception {
		repo.write("a.txt", "two\n").git("add", "a.txt");
		// A message of only whitespace and a newline.
		final Job commit = StageAndCommitOperation.create(Set.of((RepoRef) repo::getRoot), new CommitStrategy("   \n", null, new CacheStore()), false, false, false, null);
		assertThrows(GitException.class, () -> commit.execute(environment, Sinks.output(), ModelNotifier.NONE, Progress.NONE, CancelToken.NONE));
		// The refused commit left the history unchanged.
		assertEquals("1\n", repo.git("rev-list", "--count", "HEAD"));
	}

	@Test
	void unstageKeepsTheChangeInTheWorkingTree() throws Exception {
		repo.write("a.txt", "two\n").write("b.txt", "new\n").git("add", "-A");
		new UnstageTask(List.of(new NodeInfo(repo::getRoot, ContextRef.of("a.txt")), new NodeInfo(repo::getRoot, ContextRef.of("b.txt"))))
				.execute(environment, Sinks.output(), ModelNotifier.NONE, Progress.NONE, CancelToken.NONE);

		// a.txt is tracked, so unstaging leaves it modified in the tree; b.txt was new, so it
		// becomes untracked again.
		assertEquals(" M a.txt\n?? b.txt\n", repo.git("status", "--porcelain"));
	}
}
