package norterex;

import java.util.List;
import java.util.Map;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Folds the changes of the selected files into an older commit: commits them as a fixup of it and lets an
 * autosquashing rebase rewrite the commits up to HEAD.
 */
public final class BatchRunner {
    private BatchRunner() {
    }

    public static void run(@NotNull List files, @NotNull Model model, @NotNull CommitRef commit, @NotNull RefreshSink refreshSink,
                           @NotNull AppContext app) {
        // Only the commit's id is handed to the task; the model serves as its repository
        // reference.
        refreshSink.submit(new FixupTask(model, commit.getId(), files), new TaskOptions(ActionKeys.getBatchEditLabel()));
    }

    private static final class FixupTask extends ExecutableTask {
        @NotNull
        private final ObjectId commitId;
        @NotNull
        private final List files;

        FixupTask(@NotNull RepoRef repoRef, @NotNull ObjectId commitId, @NotNull List files) {
            super(repoRef);
            this.commitId = commitId;
            this.files = files;
        }

        @Override
        @Nullable
        protected Result execute(@NotNull NodeHandle node, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                                 @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
            LOG.info("Modify commit " + commitId + " with " + files.size() + " files in " + node);
            final OutputMode mode = output.getOutputMode();
            try {
                final FixupCommand command = new FixupCommand(repository);
                // The `--` ends the options, so a file path that starts with a dash is still taken
                // as a path.
                final PathList args = PathList.of("commit", "--fixup=" + commitId.name(), "--");
                for (Object file : files) {
                    // A ContextRef item gives its path; any other item is turned into text.
                    args.add(file instanceof ContextRef ? ((ContextRef) file).getPath() : String.valueOf(file));
                }
                command.run(args, null, mode);
                // Checked after the fixup commit, so a cancellation at this point leaves that
                // commit in place without rebasing.
                CancelledException.check(cancelToken);
                command.run(command.hasParent(commitId) ? PathList.of("rebase", "-i", "--autosquash", "--autostash", commitId.name() + "^")
                                    : PathList.of("rebase", "-i", "--autosquash", "--autostash", "--root"), "true", mode);
            } finally {
                // Runs even when a git step throws, so the repository is marked as written after a
                // partial change.
                notifier.notifyChanged(node, AccessMode.WRITE, false);
            }
            return null;
        }
    }

    private static final class FixupCommand extends RepoCommand {
        FixupCommand(@NotNull GitCommandContext context) {
            super(context);
        }

        void run(@NotNull PathList command, @Nullable String sequenceEditor, @NotNull OutputMode mode) throws GitException {
            // A non-null editor is put into the child's environment as GIT_SEQUENCE_EDITOR; a null
            // editor leaves the environment as it is.
            createRunner(command)
                    .setEnvConfigurer(sequenceEditor != null ? env -> ((Map<String, String>) env).put("GIT_SEQUENCE_EDITOR", sequenceEditor) : null)
                    .runChecked(mode, 1);
        }

        boolean hasParent(@NotNull ObjectId commit) throws GitException {
            // `rev-parse --verify --quiet <id>^` exits with 0 only when the parent exists, so a
            // root commit gives false.
            return createRunner(PathList.of("rev-parse", "--verify", "--quiet", commit.name() + "^")).runSimple(OutputMode.QUIET) == 0;
        }
    }
}
