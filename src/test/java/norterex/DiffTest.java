/*
 * Runs diffs through real git in a temporary repository. It checks both the raw bytes parsed by
 * the unified patch parser and the streamed outcome with its stat summary. setUp commits a
 * three-line a.txt as the root commit before each test. parse feeds bytes through a line source
 * and reader chain into the parser, lines renders each parsed line with a diff prefix, and stream
 * hands an overlap reader to the diff command and returns the outcome that reader stored.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The diff of a commit against its parent and of the working tree against the index/HEAD, parsed into hunks and lines.
 */
class DiffTest {
	@TempDir
	Path dir;
	/**
	 * Created fresh for each test in the temporary directory.
	 */
	private TestRepository repo;
	/**
	 * Id of the root commit, whose a.txt reads one, two, three.
	 */
	private String first;

	@BeforeEach
	void setUp() throws Exception {
		repo = TestRepository.create(dir);
		first = repo.write("a.txt", "one\ntwo\nthree\n").commit("first");
	}

	private static List<FilePatchInfo> parse(byte[] diff) throws IOException {
		final LineSource source = new LineSource(new ByteArrayInputStream(diff), false, 4096, false);
		// The parser reads the whole input and returns one patch per file.
		return new UnifiedPatchParser(true).parseAll(new LineReader(new CountingLineReader(source)));
	}

	private static List<String> lines(FilePatchInfo patch, int hunk) {
		final PatchHunk h = (PatchHunk) patch.getHunks().get(hunk);
		// A line on both sides gets " ", one only on the old side "-", one only on the new side
		// "+"; a removed "two" renders as "-two".
		return ((List<DiffLine>) h.lines).stream().map(l -> (l.isInOld() ? l.isInNew() ? " " : "-" : "+") + l.getText()).toList();
	}

	@Test
	void diffOfCommitAgainstParentIsParsedIntoHunks() throws Exception {
		final String second = repo.write("a.txt", "one\nTWO\nthree\n").commit("second");
		try (GitRepository git = repo.open()) {
			final ObjectId id = git.getIdFactory().fromString(second);
			// Diffs the second commit, restricted to a.txt, with 100000 as the size argument.
			final byte[] diff = git.createPushOperations().getDiffBytes(id, null, List.of(ContextRef.of("a.txt")), 100000, null);
			final List<FilePatchInfo> patches = parse(diff);
			assertEquals(1, patches.size());
			assertEquals("b/a.txt", patches.get(0).getPath());
			final PatchHunk hunk = (PatchHunk) patches.get(0).getHunks().get(0);
			assertEquals(new HunkRange(1, 3), hunk.getOldRange());
			assertEquals(List.of(" one", "-two", "+TWO", " three"), lines(patches.get(0), 0));
		}
	}

	@Test
	void workingTreeDiffsOfModifiedStagedAndNewFiles() throws Exception {
		// The edit to a.txt stays unstaged and b.txt stays untracked.
		repo.write("a.txt", "one\ntwo\nthree\nfour\n").write("b.txt", "new\n");
		try (GitRepository git = repo.open()) {
			final DiffCommand diff = git.createPushOperations();
			// With 2 as the last argument the hunk keeps two context lines before the added "four"
			// instead of all three.
			assertEquals(List.of(" two", " three", "+four"), lines(parse(diff.getDiffForPaths(List.of(ContextRef.of("a.txt")), 100000, 2)).get(0), 0));
			// Nothing is staged yet, so the cached diff is empty.
			assertEquals(0, diff.getCachedDiffForPaths(List.of(ContextRef.of("a.txt")), 100000, null).length);
			// An untracked file is not in the path diff and needs its own new-file diff.
			final String untracked = new String(diff.getDiffForNewFile(ContextRef.of("b.txt"), 100000), StandardCharsets.UTF_8);
			assertTrue(untracked.contains("+new"), untracked);
			repo.git("add", "a.txt");
			// After staging, the cached diff holds the change, and 0 leaves no context lines.
			assertEquals(List.of("+four"), lines(parse(diff.getCachedDiffForPaths(List.of(ContextRef.of("a.txt")), 100000, 0)).get(0), 0));
		}
	}

	@Test
	void diffLargerThanTheLimitIsRefused() throws Exception {
		// A thousand two-byte lines make a diff far above the 100 passed below.
		repo.write("a.txt", "x\n".repeat(1000));
		try (GitRepository git = repo.open()) {
			assertThrows(OutputLimitException.class, () -> git.createPushOperations().getDiffForPaths(List.of(), 100, null));
		}
	}

	private static DiffOutcome stream(GitRepository git, String right, String left) throws Exception {
		// The reader writes its outcome into result; the two other references it takes are not
		// read by these tests.
		final AtomicReference<DiffOutcome> result = new AtomicReference<>();
		final OverlapStreamReader reader = new OverlapStreamReader(null, result, new AtomicReference<>(), new AtomicReference<>());
		final DiffCommand diff = git.createPushOperations();
		final ObjectId rightId = git.getIdFactory().fromString(right);
		// With no left commit the right one is diffed raw against the empty tree; either call's
		// boolean result must be true.
		assertTrue(left == null ? diff.streamRawDiff(rightId, git.getIdFactory().getEmptyTree(), reader)
				: diff.streamDiff(rightId, git.getIdFactory().fromString(left), reader));
		return result.get();
	}

	@Test
	void rawDiffStatOfRenameDeleteAddAndBinaryFile() throws Exception {
		// The base commit holds a.txt, b.txt and c.txt.
		repo.write("b.txt", "bee\n").write("c.txt", "sea\n").commit("more");
		final String base = repo.git("rev-parse", "HEAD").trim();
		repo.git("mv", "a.txt", "moved.txt");
		Files.delete(repo.getRoot().resolve("b.txt"));
		// The zero bytes make git treat bin.dat as binary.
		Files.write(repo.getRoot().resolve("bin.dat"), new byte[] {0, 1, 2, 0, 3});
		repo.write("c.txt", "sea\nmore\n");
		final String next = repo.commit("change");
		try (GitRepository git = repo.open()) {
			final DiffOutcome outcome = stream(git, next, base);
			assertEquals(DiffOutcome.Kind.OK, outcome.getKind());
			final DiffStatSummary summary = outcome.getSummary();
			assertNotNull(summary);
			// The four entries are the rename, the deletion, the binary addition and the change to
			// c.txt.
			assertEquals(4, summary.getEntries().size(), summary.getEntries().toString());
			final DiffStatEntry moved = (DiffStatEntry) summary.get("moved.txt");
			assertEquals("a.txt", moved.oldPath());
			assertTrue(moved.pureRename());
			assertNotNull(summary.get("b.txt"));
			assertNotNull(summary.get("bin.dat"));
			final List<FilePatchInfo> patches = outcome.getPatches();
			// Only c.txt yields a text patch; the pure rename, the deletion and the binary file
			// appear only in the summary.
			assertEquals(List.of("c.txt"), patches.stream().map(FilePatchInfo::getPath).toList());
			assertEquals(List.of("+more"), lines(patches.get(0), 0));
		}
	}

	@Test
	void rootCommitIsDiffedAgainstTheEmptyTree() throws Exception {
		try (GitRepository git = repo.open()) {
			final DiffOutcome outcome = stream(git, first, null);
			assertEquals(DiffOutcome.Kind.OK, outcome.getKind());
			final DiffStatEntry added = (DiffStatEntry) outcome.getSummary().get("a.txt");
			assertEquals(DiffChangeType.ADD, added.changeType());
			assertFalse(added.pureRename());
		}
	}

	@Test
	void rootCommitOfSha256RepositoryIsDiffedAgainstTheEmptyTree(@TempDir Path sha256Dir) throws Exception {
		// git initialises the directory with SHA-256 object ids first, so the empty tree used for
		// the root diff must match that format.
		assertEquals(0, new ProcessBuilder(TestRepository.GIT.toString(), "init", "-q", "-b", "main", "--object-format=sha256", sha256Dir.toString()).start().waitFor());
		final TestRepository sha256 = TestRepository.create(sha256Dir);
		final String root = sha256.write("a.txt", "one\n").commit("first");
		try (GitRepository git = sha256.open()) {
			final DiffOutcome outcome = stream(git, root, null);
			assertEquals(DiffOutcome.Kind.OK, outcome.getKind());
			assertEquals(DiffChangeType.ADD, ((DiffStatEntry) outcome.getSummary().get("a.txt")).changeType());
		}
	}

	@Test
	void truncatedHunkIsRejectedAndMissingNewlineKept() throws Exception {
		// The header promises two old lines but only one follows, so the parser throws.
		assertThrows(PatchException.class, () -> parse("--- a/x\n+++ b/x\n@@ -1,2 +1,2 @@\n-one\n".getBytes(StandardCharsets.UTF_8)));
		final List<FilePatchInfo> patches = parse("--- a/x\n+++ b/x\n@@ -1 +1 @@\n-one\n\\ No newline at end of file\n+two\n".getBytes(StandardCharsets.UTF_8));
		final List<DiffLine> lines = (List<DiffLine>) ((PatchHunk) patches.get(0).getHunks().get(0)).lines;
		// The no-newline marker is kept as a second, auxiliary line between "-one" and "+two".
		assertEquals(3, lines.size());
		assertTrue(lines.get(1).isAuxiliary());
	}

	@Test
	void statusListsTheNewPathOfAStagedRename() throws Exception {
		repo.git("mv", "a.txt", "moved.txt");
		try (GitRepository git = repo.open()) {
			// A staged rename is listed once, under its new path.
			assertEquals(List.of(ContextRef.of("moved.txt")), git.createPushOperations().getStatus(false, false, CancelToken.NONE));
		}
	}
}
