package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Jira issue a commit is linked to: its key is taken from the name of the current branch, and without a
 * configured Jira server ({@code jira.url}) the commit message is the key alone, without asking a server.
 */
class JiraIssueTest {
	@TempDir
	Path dir;

	@Test
	void issueKeyComesFromBranchName() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		repo.write("a.txt", "a\n").commit("First");
		repo.git("checkout", "-q", "-b", "feature/PROJ-123-login");

		final JiraState state = JiraLookup.lookup(load(repo).getRepoInfo());

		assertEquals("PROJ-123", state.issue.getKey());
		assertNull(state.issue.getSummary());
	}

	@Test
	void branchWithoutKeyHasNoIssue() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		repo.write("a.txt", "a\n").commit("First");
		repo.git("checkout", "-q", "-b", "fix/proj-7-lowercase");

		assertSame(JiraState.NONE, JiraLookup.lookup(load(repo).getRepoInfo()));
	}

	@Test
	void withoutServerMessageIsKeyAlone() {
		final AtomicReference<String> message = new AtomicReference<>();

		JiraIssueSelector.create("PROJ-123", null, new JiraSettings(" ", null, null), () -> null).select(message::set);

		assertEquals("PROJ-123 ", message.get());
	}

	private static Model load(TestRepository repo) throws Exception {
		final PooledRepository handle = new RepoReader(TestRepository.GIT).read(repo.getRoot(), ReadMode.DEFAULT);
		try {
			return Model.create(repo.getRoot(), handle, null);
		} finally {
			handle.close();
		}
	}
}
