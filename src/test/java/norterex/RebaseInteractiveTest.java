package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rebase Interactively after Squash: the row that the Squash dialog made of two commits, with the message typed there,
 * becomes one commit with that message.
 */
class RebaseInteractiveTest {
	@TempDir
	Path dir;

	@Test
	void squashedRowBecomesOneCommitWithTypedMessage() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		final List<RebaseRow> rows = new ArrayList<>();
		for (int i = 1; i <= 4; i++) {
			final String id = repo.write("f" + i + ".txt", i + "\n").commit("Commit " + i);
			rows.add(new RebaseRow(new CommitInfo(ObjectIdFactory.SHA1.fromString(id), List.of(), "Commit " + i)));
		}
		// what ReplaceGroupAction puts in place of the selected rows, oldest first
		final RebaseRow squashed = new RebaseRow(List.of(rows.get(1), rows.get(2)), "Add files two and three\n\nJoined by squash.");
		// The plan in order: Commit 1, then Commits 2 and 3 joined, then Commit 4.
		final List<RebaseRow> plan = List.of(rows.get(0), squashed, rows.get(3));

		final List<CommitRow> result = new ArrayList<>();
		for (RebaseRow row : plan) {
			// Only the joined row gets a message; the other rows keep the messages of their
			// commits.
			result.add(CommitRow.create(row.getCommits(), row == squashed ? List.of(new TextBlock(row.getMessage())) : List.of()));
		}
		rebase(repo, result).execute(TestRepository.environment(), Sinks.output(), ModelNotifier.NONE, Progress.NONE, CancelToken.NONE);

		// The log lists the newest commit first, so the joined commit sits between Commits 4 and
		// 1.
		assertEquals("Commit 4\nAdd files two and three\nCommit 1\n", repo.git("log", "--format=%s"));
		assertEquals("Add files two and three\n\nJoined by squash.", repo.git("log", "-1", "--format=%B", "HEAD~1").trim());
		// The joined commit holds the files of both commits it replaced.
		assertEquals("f2.txt\nf3.txt\n", repo.git("show", "--format=", "--name-only", "HEAD~1"));
	}

	@Test
	void messageOfRowAfterConflictIsAppliedWhenRebaseContinues() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		repo.write("a.txt", "a\n").commit("Base");
		final String one = repo.write("h.txt", "1\n").commit("Add h");
		final String two = repo.write("h.txt", "2\n").commit("Change h");
		// the second commit moved before the first one, with a new message: its pick stops on a conflict
		final List<CommitRow> plan = List.of(
				CommitRow.create(List.of(ObjectIdFactory.SHA1.fromString(two)), List.of(new TextBlock("Change h first"))),
				CommitRow.create(List.of(ObjectIdFactory.SHA1.fromString(one)), List.of()));

		// "Change h" modifies h.txt, which Base lacks, so its pick conflicts and execute throws.
		assertThrows(GitException.class, () -> rebase(repo, plan).execute(TestRepository.environment(), Sinks.output(), ModelNotifier.NONE, Progress.NONE, CancelToken.NONE));

		// the user resolves the conflict and continues; the rebase then stops again at the first commit's pick
		repo.write("h.txt", "2\n").git("add", "h.txt");
		// core.editor=true keeps the message as given. The pick of "Add h" then conflicts, because
		// h.txt now holds "2", so git fails and the call throws.
		assertThrows(IOException.class, () -> repo.git("-c", "core.editor=true", "rebase", "--continue"));
		// The commit made on continuing carries the message typed for its row, not its old one.
		assertEquals("Change h first\n", repo.git("log", "-1", "--format=%s"));
	}

	/** Rebase Interactively with the rows as the window hands them over, oldest first. */
	@NotNull
	private static RebaseTodoOperation rebase(@NotNull TestRepository repo, @NotNull List<CommitRow> plan) throws Exception {
		return new RebaseTodoOperation("Rebase Interactively", repo.readModel(), TaskContext.DEFAULT, null, null) {
			@Override
			protected @NotNull BaseInfo computeSelection(@NotNull PooledRepository handle) {
				final HashSet<ObjectId> commits = new HashSet<>();
				plan.forEach(row -> commits.addAll(row.getCommits()));
				return new BaseInfo(commits, null);
			}

			@Override
			protected @NotNull ApiPair buildRows(@NotNull List objects, @Nullable Object selection) {
				return new ApiPair(plan, 0);
			}
		};
	}
}
