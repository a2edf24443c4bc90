package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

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
    private final Preferences settings;
    @NotNull
    private final HostingProviders registry;
    @NotNull
    private final AppSettings environment;

    CloneAction(@NotNull UiContext context, @NotNull GitClient git, @NotNull RepositoryDirectoryOpener opener, @NotNull Location source, @NotNull Path target,
                @NotNull Preferences settings, @NotNull HostingProviders registry, @NotNull AppSettings environment) {
        super(2160, "sgClone", context);
        this.git = git;
        this.opener = opener;
        this.source = source;
        this.target = target;
        this.settings = settings;
        this.registry = registry;
        this.environment = environment;
        setTitle("Clone");
    }

    @Override
    protected void createPages() {
        new CloneOptionsPage(this, settings, registry, environment, git.getExecutor());
    }

    public void execute(boolean includeSubmodules, @Nullable Branch branch, boolean singleBranch, @Nullable RepositoryAction provider, int depth,
                        @Nullable Integer sizeLimit, boolean credentialHelper) {
        environment.setConfigureCredentialHelperValue(credentialHelper);
        final List<String> args = arguments(includeSubmodules, branch, singleBranch, depth, sizeLimit, source, target);
        final UiContext context = getUiContext();
        git.getExecutor().execute(() -> {
            try {
                run(git, args, target);
                UiThread.runOnUi(() -> opener.open(null, target));
            } catch (Exception e) {
                UiThread.runOnUi(() -> ErrorReporter.report(e, context));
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
        if (depth > 0) {
            args.add("--depth=" + depth);
        }
        if (branch != null) {
            if (singleBranch) {
                args.add("--single-branch");
            }
            args.add("--branch=" + branch.getShortName());
        }
        if (sizeLimit != null) {
            args.add(sizeLimit == 0 ? "--filter=blob:none" : "--filter=blob:limit=" + sizeLimit);
        }
        args.add(source.toEscapedString(true));
        args.add(target.toString());
        return args;
    }

    /** Runs the clone with the Git executable; a failed clone throws with Git's error output. */
    static void run(@NotNull GitClient git, @NotNull List<String> args, @NotNull Path target) throws GitException, IOException {
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        Files.createDirectories(target.getParent());
        final List<String> command = new ArrayList<>(args);
        command.addFirst(NioFiles.pathToString(git.getPath()));
        final int exitCode = git.execute(command, target.getParent(), new OutputWrapper(new ByteArrayOutputStream()), err,
                                         new ByteArrayInputStream(new byte[0]), null, Charsets.UTF_8);
        if (exitCode != 0) {
            throw new GitException(err.toString(StandardCharsets.UTF_8).trim());
        }
    }
}
