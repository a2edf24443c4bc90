/*
 * Runs the branch menu's jobs against a repository with two commits on main and checks each result
 * with plain git commands, so the checks do not rely on the code under test. Branch lists come
 * from for-each-ref through branches(), and positions come from rev-parse and branch
 * --show-current. Most jobs run on a GitRepository opened from TestRepository and closed by
 * try-with-resources before the checks. The worktree tests add a second worktree in their own
 * temporary directory, holding a new branch named side.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Creating, renaming, deleting and checking out branches, as the branch menu runs them. */
class BranchJobsTest {
	@TempDir
	Path dir;
	private TestRepository repo;
	/**
	 * Id of the first commit; main points one commit past it, so a branch created here differs
	 * from main.
	 */
	private String first;

	@BeforeEach
	void setUp() throws Exception {
		repo = TestRepository.create(dir);
		first = repo.write("a.txt", "a\n").commit("first");
		repo.write("a.txt", "b\n").commit("second");
	}

	/**
	 * Prints the full names of local and remote-tracking branches, one per line in git's refname
	 * order, so the tests can compare exact strings.
	 */
	private String branches() throws Exception {
		return repo.git("for-each-ref", "--format=%(refname)", "refs/heads", "refs/remotes");
	}

	@Test
	void createRenameAndDeleteBranch() throws Exception {
		try (GitRepository git = repo.open()) {
			// The start point wraps the first commit's id, so feature begins there rather than at
			// HEAD, which rev-parse then confirms.
			git.createCommitOperations().createBranch(Branch.local("feature"), new ObjectIdWrapper(git.getIdFactory().fromString(first)), false, OutputMode.NONE);
			assertEquals(first + "\n", repo.git("rev-parse", "feature"));
			git.createLogOperations().rename("feature", "topic", OutputMode.NONE);
			assertEquals("refs/heads/main\nrefs/heads/topic\n", branches());
			git.createIndexOperations().deleteBranch(Branch.local("topic"), OutputMode.NONE);
		}
		assertEquals("refs/heads/main\n", branches());
	}

	@Test
	void createBranchRefusesAnExistingNameUnlessForced() throws Exception {
		repo.git("branch", "feature", first);
		try (GitRepository git = repo.open()) {
			// The call has no start point and force is false, so it fails because feature exists;
			// the following check shows that feature still sits at first.
			assertThrows(GitException.class, () -> git.createCommitOperations().createBranch(Branch.local("feature"), null, false, OutputMode.NONE));
			assertEquals(first + "\n", repo.git("rev-parse", "feature"));
			// With force true and no start point, feature is moved; the check after the block
			// shows it now matches main's commit.
			git.createCommitOperations().createBranch(Branch.local("feature"), null, true, OutputMode.NONE);
		}
		assertEquals(repo.git("rev-parse", "main"), repo.git("rev-parse", "feature"));
	}

	@Test
	void deleteRemoteBranchRemovesTheTrackingRef() throws Exception {
		repo.git("update-ref", "refs/remotes/origin/feature", first);
		try (GitRepository git = repo.open()) {
			// A refs/remotes name goes through the same delete call as a local branch; afterwards
			// only the local main is left.
			git.createIndexOperations().deleteBranch(Branch.of("refs/remotes/origin/feature"), OutputMode.NONE);
		}
		assertEquals("refs/heads/main\n", branches());
	}

	@Test
	void deleteRefusesTheCurrentBranch() throws Exception {
		try (GitRepository git = repo.open()) {
			// main is the checked-out branch, so deleting it must fail and leave the branch list
			// unchanged.
			assertThrows(GitException.class, () -> git.createIndexOperations().deleteBranch(Branch.local("main"), OutputMode.NONE));
		}
		assertEquals("refs/heads/main\n", branches());
	}

	@Test
	void checkoutNewBranchAtCommit() throws Exception {
		try (GitRepository git = repo.open()) {
			// Checks out a new branch, old, at the first commit, starting from main; the sink,
			// notifier, progress and cancel arguments do nothing, and the boolean supplier returns
			// true.
			CheckoutActionsHelper.checkoutRef(Branch.local("main"), false, Branch.local("old"), true, git.getIdFactory().fromString(first),
					new NodeInfo(git.getRepo(), ContextRef.ROOT), git, sink(), ModelNotifier.NONE, "Checkout", null, null, null,
					() -> true, Progress.NONE, CancelToken.NONE, () -> null);
		}
		assertEquals("old\n", repo.git("branch", "--show-current"));
		assertEquals(first + "\n", repo.git("rev-parse", "HEAD"));
		assertEquals("a\n", repo.git("show", "HEAD:a.txt"));
	}

	@Test
	void checkoutRefusesToOverwriteLocalChanges() throws Exception {
		repo.git("branch", "old", first);
		// The uncommitted edit to a.txt would be lost by switching to old, whose a.txt differs, so
		// the checkout must refuse and stay on main.
		repo.write("a.txt", "local\n");
		try (GitRepository git = repo.open()) {
			assertThrows(GitException.class, () -> git.createTagOperations().checkout(Branch.local("old"), null, false, false, false, OutputMode.NONE, Progress.NONE));
		}
		assertEquals("main\n", repo.git("branch", "--show-current"));
	}

	/** Check Out of a branch that another worktree holds opens that worktree (once the question is answered); another branch is checked out. */
	@Test
	void checkoutOfBranchHeldByAnotherWorktreeSwitchesToIt(@TempDir Path other) throws Exception {
		// The new worktree in other holds side, so this repository cannot check that branch out as
		// usual.
		repo.git("worktree", "add", "-q", "-b", "side", other.toString());
		final Preferences preferences = Preferences.of(new SettingsStore(new HashMap<>(), null));
		// Sets the preference the checkout consults before it switches to the worktree that holds
		// a branch.
		preferences.setBoolean("sgCheckoutSwitchToWorktree", true);
		final RefreshSink executor = Sinks.jobs(TestRepository.environment());
		final List<Object> opened = new ArrayList<>();
		try (Repository2 repository = Repository2.open(repo.getRoot(), null, GitConfigLocations.create(dir.toString(), null))) {
			final Worktree worktrees = WorktreeLookup.fromRepo(repository);
			// The first call is for side, so it reports the other worktree's path; the second is
			// for main, held by this worktree, so it runs the plain checkout callback.
			CheckoutActions.checkoutBranchOrSwitchWorktree(Branch.local("side"), worktrees, executor, preferences,
					worktree -> opened.add(((WorktreeRef) worktree).getPath()), () -> null, () -> opened.add("checkout"));
			CheckoutActions.checkoutBranchOrSwitchWorktree(Branch.local("main"), worktrees, executor, preferences,
					worktree -> opened.add(((WorktreeRef) worktree).getPath()), () -> null, () -> opened.add("checkout"));
		}
		// The expected path is other with its links resolved, so the path from the worktree lookup
		// must equal the real path.
		assertEquals(List.of(other.toRealPath(), "checkout"), opened);
	}

	@Test
	void upstreamChoicePrefersCurrentUpstreamThenSameName() {
		// Three candidates: one whose name is only a prefix of feature2, one with the same name,
		// and main.
		final List<Branch> remotes = List.of(Branch.of("refs/remotes/origin/feature"), Branch.of("refs/remotes/origin/feature2"), Branch.of("refs/remotes/origin/main"));
		// With no current upstream, origin/feature2 wins because its name equals the local name;
		// origin/feature shares only a prefix.
		assertEquals(remotes.get(1), BranchSelectDialog.pickBest(Branch.of("refs/heads/feature2"), null, remotes));
		// A current upstream of origin/main is chosen over the candidate with the same name.
		assertEquals(remotes.get(2), BranchSelectDialog.pickBest(Branch.of("refs/heads/feature2"), remotes.get(2), remotes));
	}

	/**
	 * An output sink that drops every line and reports OutputMode.NONE, for jobs that need
	 * somewhere to print.
	 */
	static CommandOutputSink sink() {
		return new CommandOutputSink() {
			@Override
			public void printLine(String line) {
			}

			@Override
			public void printError(String line) {
			}

			@Override
			public OutputMode getOutputMode() {
				return OutputMode.NONE;
			}
		};
	}

	/** Check Out that ignores other worktrees takes the branch that another worktree holds. */
	@Test
	void checkoutIgnoringOtherWorktreesTakesTheBranchTheyHold(@TempDir Path other) throws Exception {
		repo.git("worktree", "add", "-q", "-b", "side", other.toString());
		try (GitRepository git = repo.open()) {
			// The fifth flag is true, so the checkout ignores other worktrees and takes side even
			// though other holds it.
			git.createTagOperations().checkout(Branch.local("side"), null, false, false, true, OutputMode.NONE, Progress.NONE);
		}
		assertEquals("side\n", repo.git("branch", "--show-current"));
	}

	/** Check Out to a branch whose .gitattributes asks for CRLF rewrites the unchanged files, also those after a file missing from the working tree. */
	@Test
	void checkoutCorrectsLineEndingsAfterAMissingFile() throws Exception {
		// b.txt and c.txt sort after a.txt, so deleting a.txt later puts a missing file ahead of
		// them in path order.
		repo.write("b.txt", "b\n").write("c.txt", "c\n").commit("more");
		repo.git("checkout", "-q", "-b", "crlf");
		repo.write(".gitattributes", "*.txt eol=crlf\n").commit("attributes");
		repo.git("checkout", "-q", "main");
		// With a.txt gone, the checkout must carry on past the missing entry and still rewrite the
		// files that come after it.
		Files.delete(repo.getRoot().resolve("a.txt"));
		try (GitRepository git = repo.open()) {
			git.createTagOperations().checkout(Branch.local("crlf"), null, false, false, false, OutputMode.NONE, Progress.NONE);
		}
		assertEquals("crlf\n", repo.git("branch", "--show-current"));
		// b.txt is unchanged between the branches, so only the new .gitattributes makes its line
		// ending CRLF.
		assertEquals("b\r\n", Files.readString(repo.getRoot().resolve("b.txt")));
		assertEquals("c\r\n", Files.readString(repo.getRoot().resolve("c.txt")));
	}
}
