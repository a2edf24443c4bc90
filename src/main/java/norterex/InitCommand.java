/*
 * Initializes a git repository at the path of the given FileStatus as a background UI task. It
 * first starts an operation through the context; on success it creates the directory if needed,
 * runs init, and optionally adds an empty commit when the init.createEmptyCommit property is set.
 * It then finishes the operation with any error and returns a UI action that shows that outcome
 * and hands the repository back to the context.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InitCommand extends AbstractUiTask {

    private static final Logger LOG = LoggerFactory.getLogger("norterex.command.init");

    private static final BooleanProperty createEmptyCommitProp = new CreateEmptyCommitProp();

    @NotNull
    private final FileStatus repository;
    private final CommandContext context;

    public InitCommand(@NotNull FileStatus repository, @NotNull CommandContext context) {
        super(context.getTitle());

        this.repository = repository;
        this.context = context;
    }

    @Override
    @Nullable
    protected Result execute(@NotNull Progress progress, @NotNull CancelToken cancelToken, @NotNull UiContext uiContext) {
        Operation operation = context.startOperation(new RefreshRequest(new TaskOptions("Init"), false));
        // Without an operation nothing runs and no UI result is produced.
        if (operation == null) {
            return null;
        }

        Path path = repository.getPath();

        LOG.info("Init " + path);

        progress.setText("Initializing " + path);

        // Both stay null on success, so finish receives no error.
        GitException exception = null;
        String message = null;

        try {
            ClientOptions options = new ClientOptions(path);

            CommandOutputSink output = operation.getOutput();
            ClientEnvironmentFactory environmentFactory = context.getEnvironmentFactory();

            initRepository(options, environmentFactory, output);

            if (createEmptyCommitProp.getValue()) {
                createEmptyCommit(options, environmentFactory, output);
            }
            // Clearing the changed flag is queued on the UI thread and is skipped if either git
            // step threw.
            UiThread.execute(() ->
                    repository.setChanged(false)
            );
        } catch (GitException e) {
            LOG.error(e.getMessage(), e);
            exception = e;
            // Cancellation reports a fixed message instead of the exception text; the exception is
            // still passed to finish.
            if (e instanceof CancelledException) {
                message = "Operation cancelled.";
            } else {
                message = e.getMessage();
            }
        }

        // The combined result is built here on the worker thread; the returned action runs it in
        // the EDT only if it is not null.
        Result result = Result.create(operation.finish(message, exception),
                dialogContext -> context.setRepository(repository));

        return dialogContext -> {
            if (result != null) {
                result.runInEdt(dialogContext);
            }
        };
    }

    private void initRepository(@NotNull ClientOptions options, @NotNull ClientEnvironmentFactory environmentFactory,
                                @NotNull CommandOutputSink output) throws GitException {

        // Each step opens its own client environment, and try-with-resources closes it even when
        // init fails.
        try (GitRepository client = environmentFactory.createClientEnvironment(options)) {
            Path path = options.getPath();

            // An existing directory is used as is; otherwise it must be creatable, or init stops
            // with the path in the message.
            if (!Files.isDirectory(path) && !NioFiles.tryCreateDirectories(path)) {
                throw new GitException("Could not create directory '" + NioFiles.toDisplayString(path) + "'.");
            }

            InitRepositoryCommand command = new InitRepositoryCommand(client, path);
            command.initRepository(output.getOutputMode());
        }
    }

    private void createEmptyCommit(ClientOptions options, @NotNull ClientEnvironmentFactory environmentFactory,
                                   @NotNull CommandOutputSink output)
            throws GitException {
        try (GitRepository client = environmentFactory.createClientEnvironment(options)) {
            CommitUtils.createInitialCommit(output, client);
        }
    }
}
