/*
 * Tests creating and deleting tags through a GitRepository from TestRepository.open, checking each
 * result with plain git. setUp makes two commits and keeps the first one's id, so a tag on it can
 * be told apart from one on HEAD. Where no target is passed, the tests expect the tag on HEAD.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Creating and deleting tags, as the tag dialog and the delete action run them. */
class TagJobsTest {
	@TempDir
	Path dir;
	private TestRepository repo;
	private String first;

	@BeforeEach
	void setUp() throws Exception {
		repo = TestRepository.create(dir);
		first = repo.write("a.txt", "a\n").commit("first");
		repo.write("a.txt", "b\n").commit("second");
	}

	@Test
	void createLightweightTagAndDeleteIt() throws Exception {
		try (GitRepository git = repo.open()) {
			// The target is the first commit. With no message given, the ref points straight at
			// the commit, and cat-file -t reports "commit" rather than "tag".
			git.createSubtreeOperations().createTag("v1", new ObjectIdWrapper(git.getIdFactory().fromString(first)), false, null, null, OutputMode.NONE);
			assertEquals("commit\n", repo.git("cat-file", "-t", "refs/tags/v1"));
			assertEquals(first + "\n", repo.git("rev-parse", "v1"));
			git.createVersionOperations().deleteTag("v1", OutputMode.NONE);
		}
		assertEquals("", repo.git("tag"));
	}

	@Test
	void createAnnotatedTagWithMessage() throws Exception {
		try (GitRepository git = repo.open()) {
			git.createSubtreeOperations().createTag("v2", null, false, false, "Release two", OutputMode.NONE);
		}
		// "tag" means an annotated tag object was written.
		assertEquals("tag\n", repo.git("cat-file", "-t", "refs/tags/v2"));
		assertEquals("Release two\n", repo.git("tag", "-l", "--format=%(contents:subject)", "v2"));
		// v2^{commit} peels the tag object down to the commit it names, which must be HEAD.
		assertEquals(repo.git("rev-parse", "HEAD"), repo.git("rev-parse", "v2^{commit}"));
	}

	@Test
	void refsKnowTheCommitOfAnAnnotatedTag() throws Exception {
		repo.git("tag", "-a", "v3", "-m", "Three", first);
		repo.git("tag", "light", first);
		try (GitRepository git = repo.open()) {
			final NoteRefs refs = NoteRefs.read(git.openHandle().getRepository(), true);
			// For an annotated tag, the refs give the tag object and its target commit; a
			// lightweight tag has no tag object, hence null.
			assertEquals(first, refs.getTagObject(Branch.of("refs/tags/v3")).getTargetId().name());
			assertNull(refs.getTagObject(Branch.of("refs/tags/light")));
		}
	}

	@Test
	void existingTagMovesOnlyWhenOverwriting() throws Exception {
		repo.git("tag", "v1", first);
		try (GitRepository git = repo.open()) {
			// With the overwrite argument false, an existing name throws and v1 stays on first.
			// With it true, the same call moves v1 to HEAD.
			assertThrows(GitException.class, () -> git.createSubtreeOperations().createTag("v1", null, false, null, null, OutputMode.NONE));
			assertEquals(first + "\n", repo.git("rev-parse", "v1"));
			git.createSubtreeOperations().createTag("v1", null, true, null, null, OutputMode.NONE);
		}
		assertEquals(repo.git("rev-parse", "HEAD"), repo.git("rev-parse", "v1"));
	}

	@Test
	void deleteUnknownTagFails() throws Exception {
		try (GitRepository git = repo.open()) {
			// Deleting a tag that does not exist must throw rather than pass silently.
			assertThrows(GitException.class, () -> git.createVersionOperations().deleteTag("missing", OutputMode.NONE));
		}
	}
}
