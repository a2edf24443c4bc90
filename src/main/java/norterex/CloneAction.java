/*
 * Runs a clone in two stages. createPages shows the options page and, on the executor, asks the
 * remote for its refs to fill in the branches. execute, called with the chosen options, opens a
 * progress shell and clones into the target. arguments turns options into git clone arguments, and
 * run executes Git with them, collecting its error output and splitting progress into lines.
 * Background results reach the UI through UiThread.runOnUi and are dropped once the wizard has
 * closed.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * sgClone: the clone wizard; its options page chooses what to clone, {@link #execute} runs the clone and opens the result.
 */
final class CloneAction extends AbstractWizard {
    @NotNull
    private final GitClient git;
    @NotNull
    private final RepositoryDirectoryOpener opener;
    @NotNull
    private final Location source;
    @NotNull
    private final Path target;
    @NotNull
    private final Preferences preferences;
    @NotNull
    private final HostingProviders registry;
    @NotNull
    private final AppSettings settings;
    @NotNull
    private final UiContext parent;
    @Nullable
    private final BaseRepositoryFrame frame;

    CloneAction(@NotNull UiContext context, @NotNull GitClient git, @NotNull RepositoryDirectoryOpener opener, @NotNull Location source, @NotNull Path target,
                @NotNull Preferences preferences, @NotNull HostingProviders registry, @NotNull AppSettings settings, @Nullable BaseRepositoryFrame frame) {
        super(2160, "sgClone", context);
        this.git = git;
        this.opener = opener;
        this.source = source;
        this.target = target;
        this.preferences = preferences;
        this.registry = registry;
        this.settings = settings;
        this.parent = context;
        this.frame = frame;
        setTitle("Clone");
    }

    @Override
    protected void createPages() {
        final CloneOptionsPage page = new CloneOptionsPage(this, preferences, registry, settings, git.getExecutor());
        // asks the remote for its branches; a URL it can't reach closes the wizard with the connection error
        final GitPingCommand ping = new GitPingCommand(source, new RemoteRefsHandler() {
            @Override
            public void onResult(@NotNull Location repository, @NotNull RemoteRefs refs) {
                // Offers the refs for which isLocalBranch holds, sorted by name, and marks the one
                // the remote HEAD points to.
                final List<Branch> branches = ((Set<Branch>) refs.getRefNames()).stream().filter(Branch::isLocalBranch)
                        .sorted(Comparator.comparing(Branch::getName)).toList();
                UiThread.runOnUi(() -> {
                    // The ping may finish after the wizard was closed; in that case the result is
                    // dropped.
                    if (isOpen()) {
                        page.setRemoteRefs(branches, true, (Branch) refs.getSymbolicRefs().get(Branch.parse("HEAD")));
                    }
                });
            }

            @Override
            public void onRefs(@NotNull Path repository, @NotNull List<Branch> refs) {
            }
        }, new GitRepoContext(git) {
            /** Where git runs: the clone's parent directory, or the nearest one of its parents that is there yet. */
            @Override
            public Path getRepoPath() {
                // Example: for target /w/a/clone, where /w/a is missing but /w exists, this
                // returns /w. If no ancestor exists, the loop ends at the path's root.
                Path directory = target.getParent();
                while (!Files.isDirectory(directory) && directory.getParent() != null) {
                    directory = directory.getParent();
                }
                return directory;
            }
        });
        // The ping waits on the network, so it runs on the executor rather than the UI thread.
        git.getExecutor().execute(() -> {
            final Result failure = ping.run(Progress.NONE, CancelToken.NONE);
            if (failure != null) {
                UiThread.runOnUi(() -> {
                    if (isOpen()) {
                        // Lets the failure result show itself, then cancels the wizard.
                        failure.handleSuccess(getUiContext());
                        handleButton(CANCELLED);
                    }
                });
            }
        });
    }

    public void execute(boolean includeSubmodules, @Nullable Branch branch, boolean singleBranch, @Nullable RepositoryAction action, int depth,
                        @Nullable Long sizeLimit, boolean credentialHelper) {
        // The credential helper choice is stored in the settings before the clone starts.
        settings.setConfigureCredentialHelperValue(credentialHelper);
        final Shell shell = new Shell(Display.getDefault(), SWT.DIALOG_TRIM | SWT.RESIZE);
        shell.setText("Clone");
        shell.setLayout(new FillLayout());
        final FilePair pair = new FilePair(target, target);
        pair.setState(source);
        final CloneProgressView view = new CloneProgressView(pair, shell, git.getExecutor(), new ExecutionSettings() {
            @Override
            public @NotNull UiContext getUiContext() {
                // Dialogs shown after the progress shell is disposed fall back to the parent's
                // shell.
                return () -> shell.isDisposed() ? parent.getShell() : shell;
            }

            @Override
            public void execute(@NotNull Consumer<UiContext> task) {
                UiThread.runOnUi(() -> task.accept(getUiContext()));
            }
        });
        shell.setSize(500, 300);
        shell.open();
        view.runTask(new RepositoryTask() {
            @Override
            protected @Nullable Result execute(@NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
                try {
                    // Creates the parent directories, since CloneCommand is given the parent as
                    // its directory.
                    Files.createDirectories(target.getParent());
                    new CloneCommand(target.getParent(), git.createCommand()).clone(source, branch, singleBranch, depth, sizeLimit, target, false,
                            OutputMode.NONE, node -> view.handleNode((ProgressNode) node), progress, cancelToken);
                    if (includeSubmodules) {
                        // Submodules are fetched after the clone with git -C target submodule
                        // update --init --recursive. This shares the cancel token but reports no
                        // progress lines.
                        CloneAction.run(git, List.of("-C", target.toString(), "submodule", "update", "--init", "--recursive"), target, cancelToken, null);
                    }
                } catch (CancelledException e) {
                    // On cancel the progress shell closes and the exception propagates.
                    UiThread.runOnUi(shell::dispose);
                    throw e;
                } catch (GitException | IOException e) {
                    // Other failures stay in the progress view as an error, with I/O errors
                    // wrapped using their message. Returning null leaves nothing more to do on the
                    // UI.
                    view.handleError(e instanceof GitException ge ? ge : new GitException(e.getMessage()));
                    return null;
                }
                // On success the returned result closes the progress shell and opens the clone in
                // the frame.
                return ui -> {
                    shell.dispose();
                    opener.open(frame, target);
                };
            }
        });
    }

    /** The {@code git clone} arguments of the chosen options; the branch goes by its short name, as git clone takes it. */
    @NotNull
    static List<String> arguments(boolean includeSubmodules, @Nullable Branch branch, boolean singleBranch, int depth, @Nullable Integer sizeLimit,
                                  @NotNull Location source, @NotNull Path target) {
        final List<String> args = new ArrayList<>(List.of("clone", "--progress"));
        if (includeSubmodules) {
            args.add("--recurse-submodules");
        }
        // A depth of 0 or less clones the full history.
        if (depth > 0) {
            args.add("--depth=" + depth);
        }
        if (branch != null) {
            // --single-branch is added only together with a branch.
            if (singleBranch) {
                args.add("--single-branch");
            }
            args.add("--branch=" + branch.getShortName());
        }
        if (sizeLimit != null) {
            // A limit of 0 leaves out all blobs; any other value omits blobs of at least that many
            // bytes. For example, 1048576 gives --filter=blob:limit=1048576.
            args.add(sizeLimit == 0 ? "--filter=blob:none" : "--filter=blob:limit=" + sizeLimit);
        }
        // Example: depth 1, branch main, single branch and no size limit give clone --progress
        // --depth=1 --single-branch --branch=main, followed by the source and the target.
        args.add(source.toEscapedString(true));
        args.add(target.toString());
        return args;
    }

    /** Runs the clone with the Git executable; a failed clone throws with Git's error output. */
    static void run(@NotNull GitClient git, @NotNull List<String> args, @NotNull Path target, @Nullable CancelToken cancelToken,
                    @Nullable Consumer<String> progressLines) throws GitException, IOException {
        // err keeps every byte Git writes to its error output, for the exception message; line
        // holds only the current progress line.
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        final ByteArrayOutputStream line = new ByteArrayOutputStream();
        // git writes its progress to the error output, each state ending with a carriage return
        final OutputStream errAndProgress = new OutputStream() {
            @Override
            public void write(int b) {
                err.write(b);
                // A carriage return or line feed ends a line and is not kept in it, so 10%\r20%\r
                // yields 10% and 20%. A CRLF pair also yields an empty line in between.
                if (progressLines != null && (b == '\r' || b == '\n')) {
                    progressLines.accept(line.toString(StandardCharsets.UTF_8));
                    line.reset();
                } else {
                    line.write(b);
                }
            }
        };
        Files.createDirectories(target.getParent());
        final List<String> command = new ArrayList<>(args);
        // The Git executable goes first, ahead of the given arguments.
        command.addFirst(NioFiles.pathToString(git.getPath()));
        // Git runs in the target's parent with empty standard input; its standard output is
        // collected into a buffer that nothing reads.
        final int exitCode = git.execute(command, target.getParent(), new OutputWrapper(new ByteArrayOutputStream()), errAndProgress,
                                         new ByteArrayInputStream(new byte[0]), null, cancelToken, Charsets.UTF_8);
        if (exitCode != 0) {
            // Any non-zero exit becomes an exception carrying the trimmed error output.
            throw new GitException(err.toString(StandardCharsets.UTF_8).trim());
        }
    }
}
