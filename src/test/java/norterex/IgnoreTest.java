package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Ignoring files with the working tree window's ignore job, in each of the ignore files the user may choose.
 */
class IgnoreTest {

	@TempDir
	Path dir;

	private TestRepository repo;
	private RepoRef root;
	private CommandEnvironment environment;

	@BeforeEach
	void setUp() throws Exception {
		repo = TestRepository.create(dir);
		repo.write("a.txt", "one\n").commit("first");
		// Untracked x.log files at the root and in sub test that only the chosen one is ignored.
		repo.write("x.log", "x\n").write("sub/x.log", "x\n").write("sub/y.log", "y\n");
		root = repo::getRoot;
		environment = TestRepository.environment();
	}

	@Test
	void rootIgnoreFileIgnoresOnlyTheChosenFile() throws Exception {
		repo.write(".gitignore", "*.tmp");
		ignore(IgnoreLocation.rootDir, "x.log");

		// The pattern goes on a new line after a last line that has no line break. The leading '/'
		// anchors it, so sub/x.log stays untracked.
		assertEquals("*.tmp\n/x.log\n", Files.readString(repo.getRoot().resolve(".gitignore")));
		// Without -uall, git shows the untracked directory sub/ as one entry.
		assertEquals("?? .gitignore\n?? sub/\n", repo.git("status", "--porcelain"));
		assertEquals("?? .gitignore\n?? sub/x.log\n?? sub/y.log\n", repo.git("status", "--porcelain", "-uall"));
	}

	@Test
	void parentIgnoreFileNamesTheFileRelativeToItsDirectory() throws Exception {
		ignore(IgnoreLocation.parentDir, "sub/x.log");

		// The ignore file is created in sub, and the path in it is relative to sub.
		assertEquals("/x.log\n", Files.readString(repo.getRoot().resolve("sub/.gitignore")));
		assertEquals("?? sub/.gitignore\n?? sub/y.log\n?? x.log\n", repo.git("status", "--porcelain", "-uall"));
	}

	@Test
	void excludesFileKeepsTheIgnoreOutOfTheWorkingTree() throws Exception {
		ignore(IgnoreLocation.excludesFile, "sub/y.log");

		assertEquals("?? sub/x.log\n?? x.log\n", repo.git("status", "--porcelain", "-uall"));
		// The pattern is kept outside the working tree, and no .gitignore is created.
		assertEquals(false, Files.exists(repo.getRoot().resolve(".gitignore")));
	}

	@Test
	void patternWithLineBreakIsRefused() {
		// A line break would split one pattern over two lines of an ignore file.
		assertThrows(GitException.class, () -> FileRef.of("a\nb"));
	}

	private void ignore(IgnoreLocation location, String path) throws GitException {
		final List<NodeInfo> files = List.of(new NodeInfo(root, ContextRef.of(path)));
		new IgnoreTask(files, IgnoreFilesStep.patternsByRepository(files, location), location)
				.execute(environment, Sinks.output(), ModelNotifier.NONE, Progress.NONE, CancelToken.NONE);
	}
}
