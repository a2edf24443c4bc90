/*
 * Each test adds a note with git and then appends a second line through the application's own read
 * and write path. Git's view of the joined note is then compared with the expected text. One test
 * names a notes category in the repository config; the other sets none, so the append has to find
 * the note under git's default ref.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Notes as the log reads them and Add Note writes them. */
class NotesTest {
	@TempDir
	Path dir;

	@Test
	void appendKeepsTheExistingNote() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		repo.write("a.txt", "a\n").commit("first");
		// The key gives the category "Review" the ref refs/notes/review. The note added next goes
		// under that ref, and the append has to read and write the same category.
		repo.git("config", "norterex-notes.Review.ref", "refs/notes/review");
		repo.git("notes", "--ref=review", "add", "-m", "Reviewed-by: Alice", "HEAD");
		appendNote(repo, "Reviewed-by: Bob");
		assertEquals("Reviewed-by: Alice\n\nReviewed-by: Bob\n", repo.git("notes", "--ref=review", "show", "HEAD"));
	}

	@Test
	void withoutConfigurationNotesGoToGitsDefaultRef() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		repo.write("a.txt", "a\n").commit("first");
		repo.git("notes", "add", "-m", "Reviewed-by: Alice", "HEAD");
		appendNote(repo, "Reviewed-by: Bob");
		assertEquals("Reviewed-by: Alice\n\nReviewed-by: Bob\n", repo.git("notes", "show", "HEAD"));
	}

	// as Add Note's Append does: the lines of the existing note followed by the new text, into the note's category
	private void appendNote(TestRepository repo, String added) throws Exception {
		try (GitRepository git = repo.open()) {
			final LoadedModel model = LoadedModel.read(dir, git.openHandle(), null);
			final ObjectId head = model.getRefState().getHeadId();
			final NoteEntry note = NoteMatches.collect(git.openHandle().getRepository(), model.getRefState().getRefDatabase(), model.getNotes(), false)
					.findNotes(head).stream().findFirst().orElseThrow();
			// The blank line put between the old lines and the added text is what the assertions
			// expect between the two reviewer lines.
			final String text = StringUtil.join(note.getAttributes().getValues(), "", "\n") + "\n\n" + added;
			git.createGrepOperations().addNote(note.getCategory().getName(), head, text, true, OutputMode.NONE);
		}
	}
}
