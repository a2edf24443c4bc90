/*
 * Checks, against real git repositories in a temporary directory, which paths the repository
 * reports as changed by a commit. It also checks that a commit's author name is mapped through a
 * mailmap read from a blob. Each test builds its history with the test repository's write, commit
 * and git calls, then opens a client and resolves the commit's hex id through the repository's ref
 * map.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommitDetailsTest {
	@TempDir
	Path dir;

	/**
	 * Opens a client only for this query and closes it before returning the changed paths of the
	 * commit.
	 */
	private Set<?> changedFiles(TestRepository repo, String commit) throws Exception {
		try (GitRepository git = repo.open()) {
			final Repository2 repository = git.openHandle().getRepository();
			return repository.getChangedFiles(repository.getRefMap().fromString(commit));
		}
	}

	@Test
	void changedFilesOfRootAndLaterCommits() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		final String root = repo.write("a.txt", "a\n").write("dir/sub/b.txt", "b\n").commit("first");
		repo.write("a.txt", "a2\n").write("dir/c.txt", "c\n").git("rm", "-q", "dir/sub/b.txt");
		final String second = repo.commit("second");
		// The root commit has no parent, so both of its files count as changed.
		assertEquals(Set.of("a.txt", "dir/sub/b.txt"), changedFiles(repo, root));
		// The second commit modifies a.txt, adds dir/c.txt and removes dir/sub/b.txt, and all
		// three are reported.
		assertEquals(Set.of("a.txt", "dir/c.txt", "dir/sub/b.txt"), changedFiles(repo, second));
	}

	@Test
	void changedFilesOfMergeAreAgainstFirstParent() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		repo.write("a.txt", "a\n").commit("first");
		repo.git("checkout", "-q", "-b", "side");
		repo.write("side.txt", "s\n").commit("side");
		repo.git("checkout", "-q", "main");
		repo.write("main.txt", "m\n").commit("main");
		repo.git("merge", "-q", "--no-edit", "side");
		// The merge is compared with its first parent, main, which already has main.txt, so only
		// side.txt from the second parent shows.
		assertEquals(Set.of("side.txt"), changedFiles(repo, repo.git("rev-parse", "HEAD").trim()));
	}

	@Test
	void fileReplacedByDirectory() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		repo.write("x", "file\n").commit("first");
		repo.git("rm", "-q", "x");
		final String second = repo.write("x/y.txt", "y\n").commit("second");
		// Replacing file x by directory x reports both the removed path and the added file under
		// it.
		assertEquals(Set.of("x", "x/y.txt"), changedFiles(repo, second));
	}

	@Test
	void authorMappedByMailmapBlob() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		final String commit = repo.write(".mailmap", "Proper Name <test@example.com>\n").commit("first");
		// The file leaves the working tree, so the mapping can only come from the blob that
		// mailmap.blob names in HEAD.
		Files.delete(repo.getRoot().resolve(".mailmap"));
		repo.git("config", "mailmap.blob", "HEAD:.mailmap");
		try (GitRepository git = repo.open()) {
			final Repository2 repository = git.openHandle().getRepository();
			assertEquals("Proper Name", repository.getTree(repository.getRefMap().fromString(commit)).getAuthorName());
		}
	}
}
