/*
 * Walks history from HEAD, collecting at most five commits of depth below two. It replaces each of
 * their messages with "@ai", which the default reword regex matches. The rewrite goes to
 * CommitMessageRewriter with the configured re-sign setting and the task's output, and the task
 * returns null.
 */
package norterex;

import java.util.HashMap;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MarkTopCommitsTask extends ExecutableTask {
	MarkTopCommitsTask(MarkTopCommitsAction action, RepoRef repoRef) {
		super(repoRef);
	}

	@Override
	@Nullable
	protected Result execute(@NotNull
	                                NodeHandle node, @NotNull GitRepository repository, @NotNull CommandOutputSink sink, @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken
	) throws GitException {
		Repository2 repo = repository.openHandle().getRepository();
		NoteRefs noteRefs = NoteRefs.load(repo, true);
		Set heads = Set.of(repo.requireHead());
		CommitVisitor visitor = CommitVisitor.create(noteRefs, heads, Repository2.newContext(repo), () -> repo);

		// Collect at most five top commits
		HashMap replacements = new HashMap<>();
		visitor.walk(heads, (commit, parentCount, visitTimeInfo) -> {
			// The size check runs before the depth check, so once five commits are held, no
			// further commit is added at any depth.
			if (replacements.size() >= 5) return false;
			if (visitTimeInfo.getDepth() >= 2) return false;

			// Use "@ai" as the new commit message
			replacements.put(commit, "@ai");
			return true;
		});

		new CommitMessageRewriter(repository).rewriteCommitMessages(
				replacements,
				CommitMessageReworder.reSignCommitsProp.getValue(),
				sink.getOutput()
		);
		return null;
	}
}
