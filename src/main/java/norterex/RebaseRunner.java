package norterex;

import java.util.Map;
import java.util.function.BiFunction;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs Git's rebase: a branch onto another one, or interactively to stop at commits of the current branch so that
 * they can be amended or split.
 */
public final class RebaseRunner {
    // the sequence editor gets the todo list as argument; -i.bak works with GNU and BSD sed
    private static final String EDIT_ALL = "sed -i.bak -E 's/^(pick|p) /edit /'";
    private static final String EDIT_FIRST = "sed -i.bak -E '1s/^(pick|p) /edit /'";

    private RebaseRunner() {
    }

    /** Rebases the branch onto the upstream branch; a conflict stops the rebase with an exception. */
    public static void rebase(@NotNull Branch branch, @NotNull Branch upstream, boolean autoStash, boolean rebaseMerges,
                              @NotNull OutputMode output, @NotNull GitRepository repository, @NotNull Progress progress,
                              @NotNull CancelToken cancelToken, @NotNull UiContext uiContext) throws GitException {
        // Cancellation is checked only before the rebase starts.
        CancelledException.check(cancelToken);
        final PathList command = new PathList("rebase");
        if (autoStash) {
            command.add("--autostash");
        }
        if (rebaseMerges) {
            command.add("--rebase-merges");
        }
        command.add(upstream.getName());
        // Local branches are named by their local name, other branches by their full name.
        command.add(branch.isLocal() ? branch.getLocalName() : branch.getName());
        new RebaseCommand(repository).run(command, null, output);
    }

    /** Rebases the current branch of the model onto the ref in the background; the flow's options say whether to auto-stash. */
    public static void run(@NotNull NamedRef onto, @NotNull Model model, @NotNull ActionEnvironment environment, @NotNull AppContext appContext,
                           @NotNull FlowFactory flow, @NotNull BiFunction<RepoRef, PathList, ClientRunner> commandFactory) {
        environment.run(commandFactory.apply(model, rebaseCommand(onto.name(), flow)));
    }

    /** Rebases the current branch onto the commit of the ref in the background. */
    public static void runFor(@Nullable NamedRef ref, @NotNull ObjectId commitId, @NotNull ActionEnvironment environment,
                              @NotNull AppContext appContext, @NotNull FlowFactory flow) {
        environment.run(ChangeProvider.provide(environment.getRepository().getRepo(), rebaseCommand(commitId.name(), flow)));
    }

    @NotNull
    private static PathList rebaseCommand(@NotNull String onto, @NotNull FlowFactory flow) {
        final PathList command = new PathList("rebase");
        if (flow.getBoolean("autoStash", false)) {
            command.add("--autostash");
        }
        command.add(onto);
        return command;
    }

    /** Starts an interactive rebase that stops at the commit and each one after it up to HEAD to amend them. */
    public static void start(@NotNull ObjectId commitId, @NotNull Model model, @NotNull ActionEnvironment environment,
                             @NotNull AppContext appContext) {
        environment.run(new InteractiveRebaseTask(model, commitId, false), new TaskOptions("Modify Commits"));
    }

    /** Starts an interactive rebase that stops at the commit and puts its changes back into the index. */
    public static void splitCommit(@NotNull ObjectId commitId, @NotNull Model model, @NotNull ActionEnvironment environment,
                                   @NotNull AppContext appContext) {
        environment.run(new InteractiveRebaseTask(model, commitId, true), new TaskOptions("Split Commit"));
    }

    private static final class InteractiveRebaseTask extends ExecutableTask {
        @NotNull
        private final ObjectId commitId;
        private final boolean split;

        InteractiveRebaseTask(@NotNull RepoRef repoRef, @NotNull ObjectId commitId, boolean split) {
            super(repoRef);
            this.commitId = commitId;
            this.split = split;
        }

        @Override
        @Nullable
        protected Result execute(@NotNull NodeHandle node, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                                 @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
            LOG.info((split ? "Split commit " : "Modify commits from ") + commitId + " in " + node);
            final OutputMode mode = output.getOutputMode();
            try {
                final RebaseCommand command = new RebaseCommand(repository);
                command.run(PathList.of("rebase", "-i", commitId.name() + "^"), split ? EDIT_FIRST : EDIT_ALL, mode);
                if (split) {
                    // Stopped at the first commit, a soft reset moves HEAD to its parent and keeps
                    // its changes staged, so they can be committed in parts.
                    command.run(PathList.of("reset", "--soft", "HEAD^"), null, mode);
                }
            } finally {
                // Runs even when Git fails, since the repository may be left in the middle of a
                // rebase.
                notifier.notifyChanged(node, AccessMode.WRITE, false);
            }
            return null;
        }
    }

    private static final class RebaseCommand extends RepoCommand {
        RebaseCommand(@NotNull GitCommandContext context) {
            super(context);
        }

        void run(@NotNull PathList command, @Nullable String sequenceEditor, @NotNull OutputMode mode) throws GitException {
            createRunner(command)
                    .setEnvConfigurer(sequenceEditor != null ? env -> ((Map<String, String>) env).put("GIT_SEQUENCE_EDITOR", sequenceEditor) : null)
                    .runChecked(mode, 1);
        }
    }
}
