package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SquashCommitsOperation extends RebaseTodoOperation {
	private final ObjectId firstCommit;
	private final ObjectId lastCommit;
	private final String squashTitle;
	private final PersonIdent squashAuthor;

	public SquashCommitsOperation(@NotNull Model model, @NotNull ObjectId firstCommit, @Nullable ObjectId lastCommit, @NotNull String squashTitle, @NotNull TaskContext taskContext, @Nullable PersonIdent squashAuthor, @Nullable GlobalStashSettingsProvider settingsProvider, @NotNull UiContext uiContext) {
		super("Squash Commits", model, taskContext, settingsProvider, uiContext);	// no I18N

		this.firstCommit = firstCommit;
		this.lastCommit = lastCommit;
		this.squashTitle = squashTitle;
		this.squashAuthor = squashAuthor;

		// The endpoints must differ. If they were equal, buildRows would count only one endpoint,
		// build no squash entry, and fail its final assertion.
		Assertions.assertTrue(!firstCommit.equals(lastCommit));
	}

	@Override
	@NotNull
	protected ApiPair buildRows(@NotNull List commits, @Nullable Object flags) {
		List todo = new ArrayList();
		List suffix = new ArrayList();
		RebaseTodoEntry squash = null;
		// mode counts the endpoints seen: 0 before the first, 1 inside the range, and 2 on the
		// second endpoint, which moves it straight to 3.
		int mode = 0;
		for (ObjectId commit : (List<ObjectId>) commits) {
			// collect single commits and squashed commits
			if (commit.equals(firstCommit) || commit.equals(lastCommit))
				Assertions.assertTrue(mode++ < 3);
			// Example: given [A, F, X, L, B] with F and L as the endpoints, A is picked, F, X and
			// L collect in suffix, and at L one squash entry is added. B is then picked, giving
			// [pick A, squash(F,X,L), pick B] with index 1.
			if (mode == 1 || mode == 2) {
				suffix.add(commit);
				if (mode == 2) {
					mode++;
					Assertions.assertTrue(squash == null);
					List instructions = new ArrayList();
					instructions.add(new SetMessageInstruction(squashTitle));
					if (squashAuthor != null) {
						instructions.add(new SetAuthorInstruction(squashAuthor));
					}
					squash = RebaseTodoEntry.squash(Assertions.assertNotNull(suffix), instructions);
					todo.add(squash);
				}
			}
			else {
				todo.add(RebaseTodoEntry.pick(commit));
			}
		}
		// The squash entry's position is returned with the list. The assertion fails if the second
		// endpoint was never reached.
		int index = todo.indexOf(squash);
		Assertions.assertTrue(index >= 0);
		return new ApiPair(todo, index);
	}

	@Override
	@NotNull
	protected BaseInfo computeSelection(@NotNull PooledRepository repositoryAdapter) throws GitException {
		List suffixCommits = new ArrayList();
		CommitInfo4 commit = repositoryAdapter.getCommit(firstCommit);
		suffixCommits.add(commit.getId());
		// Follows parents from firstCommit until lastCommit is reached. If lastCommit is null,
		// equals never matches and the walk ends at a root with the "not found" error.
		while (!commit.getId().equals(lastCommit)) {
			List parentCommits = commit.getParentIds();
			if (parentCommits.size() > 1)
				throw new GitException("Can't squash a merge commit.");
			else if (parentCommits.size() == 0)
				throw new GitException("Commit " + lastCommit + " not found.");
			commit = repositoryAdapter.getCommit((ObjectId) parentCommits.getFirst());
			suffixCommits.add(commit.getId());
		}
		// The second-to-last walked commit is the one whose parent is lastCommit. It is null only
		// when the walk holds a single commit.
		return new BaseInfo(new HashSet(suffixCommits), suffixCommits.size() >= 2 ? suffixCommits.get(suffixCommits.size() - 2) : null);
	}
}
