package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorktreeLookupTest {
	@TempDir
	Path dir;

	/** A worktree that git is still adding, whose HEAD is the null id for that time, does not fail the repository's refresh. */
	@Test
	void worktreeBeingAddedIsRead() throws Exception {
		final TestRepository repository = TestRepository.create(Files.createDirectories(dir.resolve("repo")));
		repository.write("a.txt", "a").commit("first");
		repository.git("worktree", "add", "-q", "-b", "side", dir.resolve("side").toString());
		// Writes the HEAD that git leaves while the worktree is still being added. The side
		// directory already exists.
		Files.writeString(repository.getRoot().resolve(".git/worktrees/side/HEAD"), "0".repeat(40) + "\n");

		try (Repository2 opened = Repository2.open(repository.getRoot(), null, GitConfigLocations.create(dir.toString(), null))) {
			// Only the added worktree is expected, compared by its real path.
			assertEquals(Set.of(dir.resolve("side").toRealPath()), WorktreeLookup.fromRepo(opened).getWorkdirs());
		}
	}

	/** A repository closed in a window, with no other worktree, gets no monitor of its own. */
	@Test
	void closedRepositoryIsNotMonitored() throws Exception {
		final List<Runnable> monitorsOpened = new ArrayList<>();
		// Collects every monitor started. Opening and then closing the same root must leave it
		// empty.
		final WorktreeManager worktrees = new WorktreeManager(null, null, null, monitorsOpened::add, null, null);
		worktrees.openRoot(dir);
		worktrees.closeRoot(dir);
		assertEquals(List.of(), monitorsOpened);
	}
}
