/*
 * Runs an interactive rebase whose plan is written ahead of time. execute walks first parents from
 * HEAD until every commit computeSelection names is found, hands that list oldest first to
 * buildRows, turns each row into pick, fixup and exec lines, and lets git take that plan through
 * GIT_SEQUENCE_EDITOR. The rebase starts at the parent of the oldest walked commit, or at the
 * root. Message files written for exec lines are kept if the rebase stops, and the model is
 * notified of a change whether the rebase succeeds or fails.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rewrites the history of the current branch with an interactive rebase: subclasses tell which commits it reaches back
 * to and plan the new rows (oldest first), each row a {@link CommitRow} or a {@link RebaseTodoEntry}.
 */
public abstract class RebaseTodoOperation implements Job {
    protected static final Logger LOGGER = LoggerFactory.getLogger("norterex.rebase");

    @NotNull
    private final String title;
    @NotNull
    protected final Model repoModel;
    @NotNull
    protected final TaskContext taskContext;
    @Nullable
    protected final GlobalStashSettingsProvider stashSettings;
    @NotNull
    protected final UiContext uiContext;

    protected RebaseTodoOperation(@NotNull String title, @NotNull Model repoModel, @NotNull TaskContext taskContext,
                                  @Nullable GlobalStashSettingsProvider stashSettings, @NotNull UiContext uiContext) {
        this.title = title;
        this.repoModel = repoModel;
        this.taskContext = taskContext;
        this.stashSettings = stashSettings;
        this.uiContext = uiContext;
    }

    /** The commits the rewrite has to reach back to, and what {@link #buildRows} gets along with the commits. */
    @NotNull
    protected abstract BaseInfo computeSelection(@NotNull PooledRepository repo) throws GitException;

    /** The new rows for the commits (oldest first), and the index of the row the operation is about. */
    @NotNull
    protected abstract ApiPair buildRows(@NotNull List objects, @Nullable Object selection);

    @Override
    @NotNull
    public Set getTargets() {
        return Collections.singleton(repoModel);
    }

    @Override
    @Nullable
    public Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier,
                          @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        try (GitRepository repository = factory.createClientEnvironment(repoModel)) {
            final PooledRepository repo = repository.openHandle();
            final BaseInfo selection = computeSelection(repo);
            // A copy, because found commits are removed from it and the walk ends when it is
            // empty.
            final Set<ObjectId> pending = new HashSet<>((Set<ObjectId>) selection.first);
            final List<ObjectId> commits = new ArrayList<>();
            ObjectId id = repo.getHead();
            // Commits between HEAD and the oldest selected one are walked and rewritten too.
            // Example: HEAD is C with parents B then A, and the selection is {B}: the list becomes
            // [C, B], id ends at A, and after reversing the plan covers [B, C] onto A. Reaching
            // the root before all are found, or meeting a merge, fails.
            while (!pending.isEmpty()) {
                if (id == null) {
                    throw new GitException("The commits are not part of the current branch.");
                }
                final CommitInfo4 info = repo.getCommitInfo(id);
                if (info.getParentCount() > 1) {
                    throw new GitException("Can't rewrite the merge commit '" + id.name() + "'.");
                }
                commits.add(id);
                pending.remove(id);
                // After the loop id is the parent of the oldest walked commit, the base of the
                // rebase; null means that commit is a root.
                id = info.getParentCount() == 0 ? null : info.getParents().getFirst();
            }
            Collections.reverse(commits);

            // Only the rows are used here; the index the pair also carries is not read.
            final List rows = (List) buildRows(commits, selection.second).first;
            final List<Path> messageFiles = new ArrayList<>();
            Path todoFile = null;
            boolean completed = false;
            try {
                final StringBuilder todo = new StringBuilder();
                for (Object row : rows) {
                    if (row instanceof CommitRow commitRow) {
                        final StringBuilder message = new StringBuilder();
                        for (TextBlock block : commitRow.getMessageBlocks()) {
                            // Message blocks are joined with a blank line between them; no blocks
                            // gives null, which keeps the existing message.
                            message.append(message.length() > 0 ? "\n\n" : "").append(block.getText());
                        }
                        appendTodo(todo, commitRow.getCommits(), message.length() > 0 ? message.toString() : null, null, repository, messageFiles);
                    } else {
                        final RebaseTodoEntry entry = (RebaseTodoEntry) row;
                        appendTodo(todo, entry.getCommits(), entry.getMessage(), entry.getAuthor(), repository, messageFiles);
                    }
                }
                todoFile = CommitCommand.writeMessageFile(todo.toString(), repository.getRefDatabase());
                // Listed with the message files so that a completed rebase deletes it along with
                // them.
                messageFiles.add(todoFile);

                LOGGER.info(title + ": rebase " + commits.size() + " commits onto " + id);
                final PathList command = PathList.of("rebase", "-i", "--autostash", id != null ? id.name() : "--root");
                new RebaseCommand(repository).run(command, "cp " + quote(CommitCommand.toGitPath(todoFile)), output.getOutputMode());
                completed = true;
            } finally {
                // a rebase that stopped partway still has steps that read the message files
                for (Path file : completed || todoFile == null ? messageFiles : List.of(todoFile)) {
                    CommitCommand.deleteMessageFile(file);
                }
                // In the finally block because a rebase that failed or stopped has also changed
                // the repository.
                notifier.notifyChanged(new NodeInfo(repoModel, ContextRef.ROOT), AccessMode.WRITE, false);
            }
        }
        return null;
    }

    /**
     * Writes the lines for one row: the first commit is picked and the rest are fixups, which fold
     * into it and keep its message. Example: commits [B, C] with a new message give pick B, fixup
     * C, then an exec line that amends with -F and the message file.
     */
    private static void appendTodo(@NotNull StringBuilder todo, @NotNull List<ObjectId> commits, @Nullable String message,
                                   @Nullable PersonIdent author, @NotNull GitRepository repository, @NotNull List<Path> messageFiles) throws GitException {
        for (int i = 0; i < commits.size(); i++) {
            todo.append(i == 0 ? "pick " : "fixup ").append(commits.get(i).name()).append('\n');
        }
        if (message == null && author == null) {
            return;
        }

        // Runs after the row's commits are applied; --allow-empty lets the amend succeed for a
        // commit without changes and --no-verify skips the commit hooks.
        todo.append("exec git commit --amend --allow-empty --no-verify");
        if (message != null) {
            final Path file = CommitCommand.writeMessageFile(message, repository.getRefDatabase());
            messageFiles.add(file);
            todo.append(" -F ").append(quote(CommitCommand.toGitPath(file)));
        } else {
            // Only the author changes here, so the message is kept.
            todo.append(" --no-edit");
        }
        if (author != null) {
            todo.append(" --author=").append(quote(author.getName() + " <" + author.getEmail() + ">"));
        }
        todo.append('\n');
    }

    /**
     * Quotes for a shell, which runs both the exec lines and the sequence editor: each quote
     * closes the string, adds an escaped quote and reopens it, so it's becomes 'it'\''s'.
     */
    @NotNull
    private static String quote(@NotNull String text) {
        return "'" + text.replace("'", "'\\''") + "'";
    }

    private static final class RebaseCommand extends RepoCommand {
        RebaseCommand(@NotNull GitCommandContext context) {
            super(context);
        }

        void run(@NotNull PathList command, @NotNull String sequenceEditor, @NotNull OutputMode mode) throws GitException {
            // The variable is set only in the environment of this git process.
            createRunner(command)
                    .setEnvConfigurer(env -> ((Map<String, String>) env).put("GIT_SEQUENCE_EDITOR", sequenceEditor))
                    .runChecked(mode, 1);
        }
    }
}
