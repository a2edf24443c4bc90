/*
 * Each test gets a fresh work repository with one commit, plus a bare repository at remote.git
 * registered as origin. The push and pull helpers drive the application's push and fetch or pull
 * tasks. commitElsewhere moves the remote ahead through a second clone, which gives fetch, pull
 * and a rejected push something to act on. Results are checked with git rev-parse and git config
 * on both sides.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Push, fetch, pull and clone against a bare repository on a local path. */
class RemoteJobsTest {
	@TempDir
	Path dir;
	private TestRepository repo;
	private Path bare;

	@BeforeEach
	void setUp() throws Exception {
		Files.createDirectories(dir.resolve("work"));
		repo = TestRepository.create(dir.resolve("work"));
		repo.write("a.txt", "a\n").commit("first");
		bare = dir.resolve("remote.git");
		// The bare repository is given main as its initial branch, the same name that push sends.
		// Its HEAD therefore points at the pushed branch, as the ping test expects.
		repo.git("init", "-q", "--bare", "-b", "main", bare.toString());
		repo.git("remote", "add", "origin", bare.toString());
	}

	/**
	 * Pushes local main to origin. setUpstream decides whether branch.main.remote gets written,
	 * which pushBranchAndSetUpstream checks.
	 */
	private void push(boolean setUpstream) throws GitException {
		final PushSpecBuilder spec = new PushSpecBuilder();
		spec.setSource(Branch.local("main"));
		final PushPlan plan = new PushPlan(null);
		try (GitRepository git = repo.open()) {
			// getFirst picks origin because setUp registers no other remote.
			final RefStorage origin = RemoteInfo.read(git.openHandle()).getRemoteEntries().getFirst();
			plan.add(new PushRequest(git.getRepo(), origin, spec.build(setUpstream), LeaseMode.off, false));
			final GitClient client = git.getGitExecutable();
			new PushTask(plan, () -> null).execute(new CommandEnvironment(new GitRepoContext(client), false, null), BranchJobsTest.sink(),
					ModelNotifier.NONE, Progress.NONE, CancelToken.NONE);
		}
	}

	/**
	 * With pull false the task only fetches and moves origin/main. With true it also merges into
	 * main. The path callback ignores the refresh it is handed.
	 */
	private void pull(boolean pull) throws GitException {
		try (GitRepository git = repo.open()) {
			final RefStorage origin = RemoteInfo.read(git.openHandle()).getRemoteEntries().getFirst();
			new PullTask(git.getRepo(), origin, pull, false, false, null, null, () -> null).perform(new NodeInfo(git.getRepo(), ContextRef.ROOT), git,
					BranchJobsTest.sink(), (paths, mode, recursive) -> {
					}, Progress.NONE, CancelToken.NONE);
		}
	}

	/** A second clone of the remote adds a commit to its main branch. */
	private String commitElsewhere(String file) throws Exception {
		final Path otherDir = dir.resolve("other");
		// Call this at most once per test: a second clone into the same non-empty other folder
		// would fail.
		repo.git("clone", "-q", bare.toString(), otherDir.toString());
		final TestRepository other = TestRepository.create(otherDir);
		final String id = other.write(file, "other\n").commit("other");
		other.git("push", "-q", "origin", "main");
		return id;
	}

	@Test
	void pushBranchAndSetUpstream() throws Exception {
		push(true);
		assertEquals(repo.git("rev-parse", "main"), repo.git("-C", bare.toString(), "rev-parse", "main"));
		assertEquals("origin\n", repo.git("config", "branch.main.remote"));
	}

	@Test
	void pushOfDivergedBranchIsRejected() throws Exception {
		push(false);
		final String remoteId = commitElsewhere("b.txt");
		repo.write("c.txt", "c\n").commit("local");
		// The remote moved ahead through the other clone while main gained its own commit, so the
		// push is not a fast-forward. It throws and leaves the remote's main at remoteId.
		assertThrows(GitException.class, () -> push(false));
		assertEquals(remoteId + "\n", repo.git("-C", bare.toString(), "rev-parse", "main"));
	}

	@Test
	void fetchUpdatesRemoteBranchOnly() throws Exception {
		push(true);
		final String local = repo.git("rev-parse", "main");
		final String remoteId = commitElsewhere("b.txt");
		pull(false);
		assertEquals(remoteId + "\n", repo.git("rev-parse", "origin/main"));
		assertEquals(local, repo.git("rev-parse", "main"));
	}

	@Test
	void pullMergesTrackedBranch() throws Exception {
		push(true);
		final String remoteId = commitElsewhere("b.txt");
		pull(true);
		assertEquals(remoteId + "\n", repo.git("rev-parse", "main"));
		assertEquals("other\n", Files.readString(repo.getRoot().resolve("b.txt")));
	}

	@Test
	void pullRefusesLocalChanges() throws Exception {
		push(true);
		final String remoteId = commitElsewhere("b.txt");
		// The uncommitted change to a.txt makes the pull throw, and main stays where it was, short
		// of remoteId.
		repo.write("a.txt", "changed\n");
		assertThrows(GitException.class, () -> pull(true));
		assertNotEquals(remoteId + "\n", repo.git("rev-parse", "main"));
	}

	@Test
	void cloneBranchFromLocalPath() throws Exception {
		push(false);
		// Publishes main a second time as topic, so the clone of topic finds a.txt and checks out
		// topic.
		repo.git("push", "-q", "origin", "main:topic");
		final GitClient client = new GitClient(TestRepository.GIT, Executors.newCachedThreadPool(), EnvMode.DEFAULT, ProgressMode.NONE, false);
		final Path target = dir.resolve("clones/clone");
		// The target's parent folder, clones, does not exist before this call.
		CloneAction.run(client, CloneAction.arguments(false, Branch.of("refs/heads/topic"), true, 0, null, Location.fromPath(bare), target), target, null, null);
		assertEquals("a\n", Files.readString(target.resolve("a.txt")));
		assertEquals("topic\n", TestRepository.create(target).git("branch", "--show-current"));
	}

	@Test
	void cloneOfMissingSourceFails() {
		final GitClient client = new GitClient(TestRepository.GIT, Executors.newCachedThreadPool(), EnvMode.DEFAULT, ProgressMode.NONE, false);
		final Path target = dir.resolve("clone");
		final GitException error = assertThrows(GitException.class,
				() -> CloneAction.run(client, CloneAction.arguments(false, null, false, 0, null, Location.fromPath(dir.resolve("missing")), target), target, null, null));
		assertTrue(error.getMessage().contains("does not exist"), error.getMessage());
	}

	@Test
	void pingHandsOnTheRemoteBranchesAndReportsAMissingRemote() throws Exception {
		push(false);
		repo.git("push", "-q", "origin", "main:dev");
		final GitClient client = new GitClient(TestRepository.GIT, Executors.newCachedThreadPool(), EnvMode.DEFAULT, ProgressMode.NONE, false);
		final List<Object> branches = new ArrayList<>();
		// onResult adds every ref name first and then the ref that HEAD points at, so the last
		// entry is HEAD's target.
		final RemoteRefsHandler handler = new RemoteRefsHandler() {
			@Override
			public void onResult(@NotNull Location repository, @NotNull RemoteRefs refs) {
				branches.addAll(refs.getRefNames());
				branches.add(refs.getSymbolicRefs().get(Branch.parse("HEAD")));
			}

			@Override
			public void onRefs(@NotNull Path repository, @NotNull List<Branch> refs) {
			}
		};
		final GitRepoContext context = new GitRepoContext(client) {
			@Override
			public Path getRepoPath() {
				// The command runs with the test's temporary folder as its repository path instead
				// of the work repository.
				return dir;
			}
		};
		// A null result means the ping succeeded. For the missing path, the non-null result is the
		// report, and the handler receives nothing.
		assertNull(new GitPingCommand(Location.fromPath(bare), handler, context).run(Progress.NONE, CancelToken.NONE));
		// Leaving out the last entry, the names are main, dev and HEAD itself.
		assertEquals(Set.of(Branch.local("main"), Branch.local("dev"), Branch.parse("HEAD")), Set.copyOf(branches.subList(0, branches.size() - 1)));
		assertEquals(Branch.local("main"), branches.getLast());
		branches.clear();
		assertNotNull(new GitPingCommand(Location.fromPath(dir.resolve("missing")), handler, context).run(Progress.NONE, CancelToken.NONE));
		assertTrue(branches.isEmpty());
	}

	@Test
	void remoteNameIsSuggestedFromTheUrlUnlessItIsInUse() {
		assertEquals("example", RemoteNameInput.suggestNameFromUrl("https://www.example.com/team/repo.git", Set.of("origin")));
		assertEquals("backup", RemoteNameInput.suggestNameFromUrl("/srv/git/backup/", Set.of("origin")));
		assertNull(RemoteNameInput.suggestNameFromUrl("https://example.com/team/repo.git", Set.of("origin", "example")));
	}
}
