/*
 * Checks that the status scanner, run over a freshly read repository with a visitor, reports each
 * file's ref type and entry state. Each test starts from the same committed repository and then
 * changes the working tree or index with plain git. scan() then collects one "type/state" string
 * per repository-relative path; the state part is "null" when a change has no entry.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The status scan of a working tree, as the working tree window's scan task runs it.
 */
class StatusScanTest {

	@TempDir
	Path dir;

	private TestRepository repo;

	@BeforeEach
	void setUp() throws Exception {
		repo = TestRepository.create(dir);
		// These four committed files are the baseline, so any of them a test leaves alone must
		// come out UNCHANGED/CLEAN.
		repo.write("a.txt", "one\n").write("b.txt", "one\n").write("c.txt", "one\n").write("sub/d.txt", "one\n").commit("first");
	}

	@Test
	void scanReportsChangedUntrackedAndIgnoredFiles() throws Exception {
		// The .gitignore is itself untracked, so it is UNVERSIONED, while x.log matches its *.log
		// pattern and is IGNORED; sub/d.txt is then staged and b.txt removed from both the index
		// and the tree.
		repo.write(".gitignore", "*.log\n").write("a.txt", "two\n").write("new.txt", "n\n").write("x.log", "x\n").write("sub/d.txt", "two\n");
		repo.git("add", "sub/d.txt");
		repo.git("rm", "-q", "b.txt");

		assertEquals(Map.of(".gitignore", "UNVERSIONED/null", "a.txt", "MODIFIED/CLEAN", "b.txt", "REMOVED/REMOVED", "c.txt", "UNCHANGED/CLEAN",
				"new.txt", "UNVERSIONED/null", "sub/d.txt", "STAGED/modified", "x.log", "IGNORED/null"), scan());
	}

	@Test
	void rewrittenFileWithTheSameContentIsUnchanged() throws Exception {
		repo.write("a.txt", "one\n");
		// Moving a.txt's time five seconds ahead makes it differ from the index, so only a content
		// comparison keeps the unchanged bytes "one\n" UNCHANGED; c.txt keeps its length but
		// changes bytes and must be MODIFIED.
		java.nio.file.Files.setLastModifiedTime(repo.getRoot().resolve("a.txt"), java.nio.file.attribute.FileTime.fromMillis(System.currentTimeMillis() + 5000));
		repo.write("c.txt", "ONE\n");

		final Map<String, String> states = scan();
		assertEquals("UNCHANGED/CLEAN", states.get("a.txt"));
		assertEquals("MODIFIED/CLEAN", states.get("c.txt"));
	}

	@Test
	void scanReportsConflictedFiles() throws Exception {
		repo.git("checkout", "-q", "-b", "other");
		repo.write("a.txt", "other\n").commit("other");
		repo.git("checkout", "-q", "main");
		repo.write("a.txt", "main\n").commit("main");
		// git exits non-zero when the merge stops, and TestRepository.git turns that exit into an
		// IOException.
		try {
			repo.git("merge", "-q", "other");
		} catch (java.io.IOException expected) {
			// the merge stops at the conflict
		}
		assertEquals("MODIFIED/CONFLICTED", scan().get("a.txt"));
	}

	private Map<String, String> scan() throws Exception {
		final GitClient git = new GitClient(TestRepository.GIT, new DirectExecutor(), EnvMode.DEFAULT, ProgressMode.NONE, false);
		final PooledRepository repository = new RepoReader(TestRepository.GIT).read(repo.getRoot(), ReadMode.DEFAULT);
		final ScanSpec spec = ScanSpec.of(ContextRef.CURRENT, AccessMode.STATUS);
		final StatusScanner scanner = StatusScanner.createScanner(spec, new ScanContext(repository, git, new ScanOptions(false)));
		final Map<String, String> states = new TreeMap<>();
		scanner.scan(new ScanFilter(spec.getScope(), false), new AbstractVisitor(CancelToken.NONE) {
			@Override
			public void visitFile(@NotNull ChangeEvent change) {
				final Entry entry = change.getEntry();
				// An example value is "STAGED/modified": the ref's type, a slash, then the entry's
				// state or null.
				states.put(change.getPath().getPath(), change.getRef().getType() + "/" + (entry != null ? entry.getState() : null));
			}

			// The repositories here have no submodules, so nothing is recorded.
			@Override
			public void visitSubmodule(@NotNull TreeEntry treeEntry) {
			}
		});
		return states;
	}
}
