/*
 * Saves, applies, pops, drops and renames stashes through jobs and through the maintenance
 * operations of a GitRepository opened from the test's environment. Each test starts from a
 * repository where a.txt and b.txt are both "one". run executes a Job directly with its output
 * dropped, and stashes lists the current stashes through BranchListing with their names, messages
 * and object ids.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Saving, listing, applying, popping and dropping stashes with the jobs of the working tree window.
 */
class StashTest {

	@TempDir
	Path dir;

	/**
	 * Reports both auto-save and enabled as false and ignores the setter.
	 */
	private static final StashSettings SETTINGS = new StashSettings() {
		@Override
		public void setAutoSaveStash(boolean autoSave) {
		}

		@Override
		public boolean isAutoSave() {
			return false;
		}

		@Override
		public boolean isEnabled() {
			return false;
		}
	};

	private TestRepository repo;
	private CommandEnvironment environment;

	@BeforeEach
	void setUp() throws Exception {
		repo = TestRepository.create(dir);
		repo.write("a.txt", "one\n").write("b.txt", "one\n").commit("first");
		environment = TestRepository.environment();
	}

	@Test
	void saveSelectedFilesStashesOnlyThose() throws Exception {
		repo.write("a.txt", "two\n").write("b.txt", "two\n");
		// Only the a.txt node is passed, so b.txt must stay in the working tree.
		run(new StashSaveOperation(List.of(new NodeInfo(repo::getRoot, ContextRef.of("a.txt"))), false, false, "only a"));

		assertEquals(" M b.txt\n", repo.git("status", "--porcelain"));
		final List<NamedRevision> stashes = stashes();
		assertEquals(1, stashes.size());
		assertEquals("stash@{0}", stashes.getFirst().getName());
		// endsWith is used because git puts its own "On <branch>:" prefix before a stash message.
		assertTrue(stashes.getFirst().getMessage().endsWith("only a"), stashes.getFirst().getMessage());
	}

	@Test
	void applyKeepsTheStashAndPopDropsIt() throws Exception {
		repo.write("a.txt", "two\n");
		// Stashes all local changes, leaving a clean working tree.
		run(new StashAllOperation(repo::getRoot, false, SETTINGS, false, "all"));
		assertEquals("", repo.git("status", "--porcelain"));

		try (GitRepository git = environment.createClientEnvironment(repo::getRoot)) {
			// With the last flag false the stash is only applied; the pop below differs only in
			// passing true there.
			git.createMaintenanceOperations().applyStash(stashes().getFirst().getObjectId(), false, false, OutputMode.NONE);
		}
		assertEquals("two\n", Files.readString(repo.getRoot().resolve("a.txt")));
		assertEquals(1, stashes().size());

		// Restores a.txt so the pop applies onto an unmodified file.
		repo.git("checkout", "--", "a.txt");
		try (GitRepository git = environment.createClientEnvironment(repo::getRoot)) {
			git.createMaintenanceOperations().applyStash(stashes().getFirst().getObjectId(), false, true, OutputMode.NONE);
		}
		assertEquals("two\n", Files.readString(repo.getRoot().resolve("a.txt")));
		assertEquals(0, stashes().size());
	}

	@Test
	void applyOverLocalChangesFailsWithGitsMessageAndKeepsTheStash() throws Exception {
		repo.write("a.txt", "two\n");
		run(new StashAllOperation(repo::getRoot, false, SETTINGS, false, "kept"));
		repo.write("a.txt", "local\n");

		try (GitRepository git = environment.createClientEnvironment(repo::getRoot)) {
			final GitException e = assertThrows(GitException.class,
					() -> git.createMaintenanceOperations().applyStash(stashes().getFirst().getObjectId(), false, true, OutputMode.NONE));
			// git's own message is passed through in the exception.
			assertTrue(e.getMessage().contains("would be overwritten"), e.getMessage());
		}
		assertEquals("local\n", Files.readString(repo.getRoot().resolve("a.txt")));
		// The failed pop kept the local edit and the stash.
		assertEquals(1, stashes().size());
	}

	@Test
	void dropRemovesTheChosenStashesAndKeepsTheOthers() throws Exception {
		repo.write("a.txt", "two\n");
		run(new StashAllOperation(repo::getRoot, false, SETTINGS, false, "older"));
		repo.write("b.txt", "two\n");
		run(new StashAllOperation(repo::getRoot, false, SETTINGS, false, "middle"));
		repo.write("a.txt", "three\n");
		run(new StashAllOperation(repo::getRoot, false, SETTINGS, false, "newest"));

		final List<NamedRevision> before = stashes();
		// Drops the stashes at positions 2 and 0 of the listing in one job; the one at position 1
		// must survive and be renumbered stash@{0}.
		run(new StashDropOperation(repo::getRoot, List.of(before.get(2).getObjectId(), before.get(0).getObjectId())));

		final List<NamedRevision> after = stashes();
		assertEquals(1, after.size());
		assertEquals(before.get(1).getObjectId(), after.getFirst().getObjectId());
		assertEquals("stash@{0}", after.getFirst().getName());
	}

	@Test
	void renameKeepsTheStashUnderTheNewMessage() throws Exception {
		repo.write("a.txt", "two\n");
		run(new StashAllOperation(repo::getRoot, false, SETTINGS, false, "old name"));
		final ObjectId id = stashes().getFirst().getObjectId();
		run(new RenameStashOperation("new name", repo::getRoot, id));

		final List<NamedRevision> stashes = stashes();
		assertEquals(1, stashes.size());
		// The stash keeps its object id, and only its message changes.
		assertEquals(id, stashes.getFirst().getObjectId());
		assertEquals("new name", stashes.getFirst().getMessage());
		// The rename leaves no tag behind.
		assertEquals("", repo.git("tag", "--list"));
	}

	@Test
	void dropOfAnUnknownStashIsRefused() throws Exception {
		repo.write("a.txt", "two\n");
		run(new StashAllOperation(repo::getRoot, false, SETTINGS, false, "kept"));
		// The stash commit's first parent is the commit HEAD pointed to; it is a real object but
		// not a stash.
		final ObjectId head = stashes().getFirst().getTarget().getParents().getFirst();

		// The drop throws, and the real stash is kept.
		assertThrows(GitException.class, () -> run(new StashDropOperation(repo::getRoot, List.of(head))));
		assertEquals(1, stashes().size());
	}

	private void run(Job job) throws GitException {
		job.execute(environment, Sinks.output(), ModelNotifier.NONE, Progress.NONE, CancelToken.NONE);
	}

	private List<NamedRevision> stashes() throws Exception {
		try (GitRepository git = environment.createClientEnvironment(repo::getRoot)) {
			// Each call opens its own client environment, which the try block closes again.
			return BranchListing.listStashes(git.openHandle().getRepository());
		}
	}
}
