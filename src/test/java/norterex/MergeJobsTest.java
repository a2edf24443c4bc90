package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Merge, rebase, cherry-pick and revert of commits between branches; conflicts stop them with an error. */
class MergeJobsTest {
	@TempDir
	Path dir;
	private TestRepository repo;
	private String base;

	@BeforeEach
	void setUp() throws Exception {
		repo = TestRepository.create(dir);
		base = repo.write("a.txt", "a\n").commit("base");
		repo.git("checkout", "-q", "-b", "feature");
		repo.write("f.txt", "feature\n").commit("feature work");
		repo.git("checkout", "-q", "main");
		repo.write("m.txt", "main\n").commit("main work");
	}

	private void merge(GitRepository git, boolean ffOnly) throws GitException {
		new MergeTask(git.getRepo(), List.of(Branch.local("feature")), false, ffOnly, false, git, null, null)
				.execute(new NodeInfo(git.getRepo(), ContextRef.ROOT), git, BranchJobsTest.sink(), ModelNotifier.NONE, Progress.NONE, CancelToken.NONE);
	}

	@Test
	void mergeBranchCreatesMergeCommit() throws Exception {
		try (GitRepository git = repo.open()) {
			merge(git, false);
		}
		assertEquals(repo.git("rev-parse", "feature").trim(), repo.git("rev-parse", "HEAD^2").trim());
		assertTrue(Files.exists(dir.resolve("f.txt")));
	}

	@Test
	void fastForwardOnlyMergeRefusesDivergedBranches() throws Exception {
		final String head = repo.git("rev-parse", "HEAD");
		try (GitRepository git = repo.open()) {
			assertThrows(GitException.class, () -> merge(git, true));
		}
		assertEquals(head, repo.git("rev-parse", "HEAD"));
	}

	@Test
	void conflictingMergeStopsBecauseOfConflicts() throws Exception {
		repo.write("f.txt", "main\n").commit("conflicting");
		try (GitRepository git = repo.open()) {
			assertEquals("git merge stopped because of conflicts.", assertThrows(GitException.class, () -> merge(git, false)).getMessage());
		}
		assertTrue(repo.git("status", "--porcelain").contains("AA f.txt"));
	}

	@Test
	void rebaseBranchOntoUpstream() throws Exception {
		try (GitRepository git = repo.open()) {
			RebaseRunner.rebase(Branch.local("feature"), Branch.local("main"), false, false, OutputMode.NONE, git, Progress.NONE, CancelToken.NONE, () -> null);
		}
		assertEquals(repo.git("rev-parse", "main"), repo.git("rev-parse", "feature^"));
		assertEquals("feature\n", repo.git("branch", "--show-current"));
	}

	@Test
	void cherryPickCommitOntoCurrentBranch() throws Exception {
		final String pick = repo.git("rev-parse", "feature").trim();
		try (GitRepository git = repo.open()) {
			git.createRemoteOperations().cherryPick(List.of(git.getIdFactory().fromString(pick)), true, false, true, ContextRef.ROOT, OutputMode.NONE);
		}
		assertEquals("feature\n", Files.readString(dir.resolve("f.txt")));
		assertTrue(repo.git("log", "-1", "--format=%B").contains("(cherry picked from commit " + pick + ")"));
	}

	@Test
	void cherryPickSelectedFilesOfCommit() throws Exception {
		repo.git("checkout", "-q", "feature");
		final String pick = repo.write("a.txt", "changed\n").write("x.txt", "x\n").write("d/y.txt", "y\n").commit("three files");
		repo.git("checkout", "-q", "main");
		final String head = repo.git("rev-parse", "HEAD");
		try (GitRepository git = repo.open()) {
			new CherryPickOperation(git.getRepo(), git.getIdFactory().fromString(pick), List.of(ContextRef.of("a.txt"), ContextRef.of("d/y.txt")), null, null, new CommitEventListener() {
				@Override
				public void onMessageChanged(RepoRef repository, String message) {
				}

				@Override
				public void onStateChanged(RepoRef repository) {
				}
			}).execute(new NodeInfo(git.getRepo(), ContextRef.ROOT), git, Sinks.output(), ModelNotifier.NONE, Progress.NONE, CancelToken.NONE);
		}
		assertEquals(head, repo.git("rev-parse", "HEAD"));
		assertEquals("M  a.txt\nA  d/y.txt\n", repo.git("status", "--porcelain"));
	}

	@Test
	void conflictingCherryPickFailsAndAborts() throws Exception {
		repo.write("f.txt", "other\n").commit("conflicting");
		final String head = repo.git("rev-parse", "HEAD");
		final String pick = repo.git("rev-parse", "feature").trim();
		try (GitRepository git = repo.open()) {
			final CherryPickCommand command = git.createRemoteOperations();
			assertThrows(GitException.class, () -> command.cherryPick(List.of(git.getIdFactory().fromString(pick)), true, false, false, ContextRef.ROOT, OutputMode.NONE));
			command.abort(OutputMode.NONE);
		}
		assertEquals(head, repo.git("rev-parse", "HEAD"));
		assertEquals("", repo.git("status", "--porcelain"));
	}

	@Test
	void revertCommitWithAndWithoutCommitting() throws Exception {
		final String work = repo.git("rev-parse", "HEAD").trim();
		try (GitRepository git = repo.open()) {
			git.createLfsOperations().revertCommits(List.of(git.getIdFactory().fromString(work)), false, OutputMode.NONE);
			assertEquals(work + "\n", repo.git("rev-parse", "HEAD"));
			assertEquals("D  m.txt\n", repo.git("status", "--porcelain"));
			repo.git("reset", "-q", "--hard");
			git.createLfsOperations().revertCommits(List.of(git.getIdFactory().fromString(work)), true, OutputMode.NONE);
		}
		assertEquals(work + "\n", repo.git("rev-parse", "HEAD^"));
		assertFalse(Files.exists(dir.resolve("m.txt")));
		assertEquals(repo.git("rev-parse", base + "^{tree}"), repo.git("rev-parse", "HEAD^{tree}"));
	}

	/** Cherry-pick of selected files over local changes of those files fails with git's error; the local changes stay. */
	@Test
	void cherryPickOfSelectedFilesOverLocalChangesFails() throws Exception {
		repo.git("checkout", "-q", "feature");
		final String pick = repo.write("a.txt", "changed\n").commit("change a");
		repo.git("checkout", "-q", "main");
		repo.write("a.txt", "local\n");
		try (GitRepository git = repo.open()) {
			final CherryPickOperation operation = new CherryPickOperation(git.getRepo(), git.getIdFactory().fromString(pick), List.of(ContextRef.of("a.txt")), null, null, new CommitEventListener() {
				@Override
				public void onMessageChanged(RepoRef repository, String message) {
				}

				@Override
				public void onStateChanged(RepoRef repository) {
				}
			});
			assertThrows(GitException.class, () -> operation.execute(new NodeInfo(git.getRepo(), ContextRef.ROOT), git, Sinks.output(), ModelNotifier.NONE, Progress.NONE, CancelToken.NONE));
		}
		assertEquals("local\n", Files.readString(dir.resolve("a.txt")));
	}
}
