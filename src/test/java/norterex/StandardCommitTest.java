/*
 * Commits a.txt and b.txt, then modifies both without staging, and runs CommitUtils.commit with a
 * model read from the repository and the list of files to commit. Jobs run at once through
 * Sinks.jobs, and preferences come from a SettingsStore backed by an in-memory map. The history
 * test drives CacheStore through two commits and then through DefaultRefItem, ForgetItem and
 * ClearHistoryItem.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Standard window's commit panel: the files it commits with nothing staged, and its message history.
 */
class StandardCommitTest {

	@TempDir
	Path dir;

	private TestRepository repo;
	private CommitUtils commits;

	@BeforeEach
	void setUp() throws Exception {
		repo = TestRepository.create(dir);
		repo.write("a.txt", "one\n").write("b.txt", "one\n").commit("first");
		repo.write("a.txt", "two\n").write("b.txt", "two\n");
		// Preferences backed by a plain HashMap, with null for the store's second argument.
		commits = new CommitUtils(Sinks.jobs(TestRepository.environment()), Preferences.of(new SettingsStore(new HashMap<>(), null)), CommitFilter.DEFAULT);
	}

	@Test
	void commitFileCommitsTheSelectedFileAndCommitAllChangesTheOthers() throws Exception {
		final CacheStore messages = new CacheStore();
		// Only a.txt is passed and nothing is staged; the callback ignores the id it receives.
		commits.commit(List.of(FilePath.of("a.txt")), repo.readModel(), new CommitStrategy("File", null, messages), false, false, false, false, false, id -> {
		});
		assertEquals("M\ta.txt\n", repo.git("show", "--name-status", "--format=", "HEAD"));
		// b.txt is left modified and unstaged.
		assertEquals(" M b.txt\n", repo.git("status", "--porcelain"));

		repo.write("a.txt", "three\n");
		// Passing every changed file commits all of them.
		commits.commit(List.of(FilePath.of("a.txt"), FilePath.of("b.txt")), repo.readModel(), new CommitStrategy("All", null, messages), false, false, false, false, false, id -> {
		});
		assertEquals("All\n", repo.git("log", "-1", "--format=%s"));
		assertEquals("M\ta.txt\nM\tb.txt\n", repo.git("show", "--name-status", "--format=", "HEAD"));
		assertEquals("", repo.git("status", "--porcelain"));
	}

	@Test
	void commitWithNothingStagedIsAMergeOnlyWhileMergingAndWorksBeforeTheFirstCommit(@TempDir Path other) throws Exception {
		final TestRepository empty = TestRepository.create(other);
		empty.write("x.txt", "x\n").write("y.txt", "y\n");
		final Model model = empty.readModel();
		// The new repository has no commit yet, so the model's commit has no parents.
		assertEquals(List.of(), model.getCommit().getParents());
		commits.commit(List.of(FilePath.of("x.txt"), FilePath.of("y.txt")), model, new CommitStrategy("First commit", null, new CacheStore()), false, false, false, false, false, id -> {
		});
		// With %s and --name-only, git prints the subject, a blank line and the file names, so
		// both files went into the root commit.
		assertEquals("First commit\n\nx.txt\ny.txt\n", empty.git("log", "-1", "--format=%s", "--name-only"));

		// Builds a pending merge: commits main's change, branches side from the commit before it,
		// commits on side, then merges with the ours strategy and --no-commit.
		repo.git("commit", "-qam", "main");
		repo.git("checkout", "-qb", "side", "HEAD~");
		repo.write("a.txt", "side\n").commit("side");
		repo.git("checkout", "-q", "main");
		repo.git("merge", "--no-commit", "-s", "ours", "side");
		// While the merge is pending, the model's commit has two parents; the new repository's had
		// none.
		assertEquals(2, repo.readModel().getCommit().getParents().size());
	}

	@Test
	void committedAndHeadMessagesGoIntoTheHistoryWhichForgetAndClearHistoryEmpty() throws Exception {
		final CacheStore messages = new CacheStore();
		final Model model = repo.readModel();
		// Stores "File" as the message currently being edited for this model.
		messages.storeCurrent(model, "File");
		commits.commit(List.of(FilePath.of("a.txt")), model, new CommitStrategy("File", null, messages), false, false, false, false, false, id -> {
		});
		commits.commit(List.of(FilePath.of("b.txt")), model, new CommitStrategy("Other", null, messages), false, false, false, false, false, id -> {
		});
		// The history lists the newest message first.
		assertEquals(List.of("Other", "File"), messages.getEntries(model));
		// Once the message was committed, there is no current message left to load.
		assertEquals(null, CacheStore.load(model, messages));

		repo.write("a.txt", "four\n").commit("HEAD's");
		// With true, DefaultRefItem puts HEAD's message at the front of the history.
		new DefaultRefItem(repo.readModel(), messages, true).run();
		assertEquals(List.of("HEAD's", "Other", "File"), messages.getEntries(model));

		// Removes one entry, matched by its text.
		new ForgetItem(model, messages, "Other").run();
		assertEquals(List.of("HEAD's", "File"), messages.getEntries(model));
		new ClearHistoryItem(model, messages).run();
		assertEquals(List.of(), messages.getEntries(model));
	}
}
