/*
 * Runs the configured external merge tool on one conflicted file and marks the file resolved on
 * success. solve checks the settings on the calling thread. Then, on the executor, it writes index
 * stages 1, 2 and 3 to temporary files with git show, runs the tool on them and the working tree
 * file, and waits for it. A zero exit code, plus confirmation when the resolve dialog is on, posts
 * markResolved to the UI thread; a non-zero code leaves the file in conflict.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the conflict solver of the settings on a conflicted file: the base, ours and theirs versions of the index are
 * given as files, the file of the working tree is the merged one. When the solver succeeded (and, with the resolve
 * dialog on, the user confirms) the file is marked resolved.
 */
final class ConflictSolverRunner {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.conflictSolver");
    private static final String TITLE = "Conflict Solver";

    private ConflictSolverRunner() {
    }

    static void solve(@NotNull NodeHandle target, @NotNull AppContext appContext, @NotNull Runnable markResolved, @NotNull UiContext uiContext) {
        final ConflictSettings settings = new ConflictSettings(appContext.getSettingsStore().getSection("conflictSolver"));
        final String tool = settings.getCommand();
        // With no command configured, the user is told and nothing runs.
        if (tool == null) {
            Dialogs.showMessage("sgConflictSolverMissing", TITLE, "Please choose a conflict solver in the preferences.", null, false, uiContext);
            return;
        }
        final Path root = NodeHandle.getRoot(target);
        final Path merged = NodeHandle.getPath(target);
        // Git needs the path relative to the root with forward slashes, e.g. src\a.txt under the
        // root becomes src/a.txt.
        final String relativePath = root.relativize(merged).toString().replace('\\', '/');
        final GitClient git = appContext.createGitClient(false, uiContext);
        appContext.getExecutor().execute(() -> {
            try {
                // Index stages 1, 2 and 3 hold base, ours and theirs; all three are written before
                // the tool starts.
                final Path base = writeStage(git, root, 1, relativePath, merged);
                final Path ours = writeStage(git, root, 2, relativePath, merged);
                final Path theirs = writeStage(git, root, 3, relativePath, merged);
                // The tool runs in the repository root and shares this process's console; waitFor
                // blocks the executor thread until it exits.
                final int exitCode = new ProcessBuilder(toCommandLine(tool, settings.getArguments(), ours, theirs, base, merged)).directory(root.toFile())
                        .inheritIO().start().waitFor();
                if (exitCode != 0) {
                    Dialogs.showMessage("sgConflictSolverFailed", TITLE, "The conflict solver exited with code " + exitCode + ".",
                                        relativePath + " stays in conflict.", false, uiContext);
                } else if (!settings.isShowResolveDialog()
                        || Dialogs.confirm("sgConflictSolverResolve", TITLE, "Mark " + relativePath + " as resolved?", null, ResolveTexts.getTitle(), true, uiContext)) {
                    // markResolved is posted to the UI thread instead of being called on the
                    // executor thread.
                    UiThread.asyncExec(markResolved);
                }
            } catch (IOException | GitException | InterruptedException e) {
                // Any I/O, Git or interrupt failure is logged with the file's path and shown as an
                // error, and the file is not marked resolved.
                LOG.error("Could not solve the conflict of " + relativePath, e);
                UiThread.asyncExec(() -> Dialogs.showError("sgConflictSolverError", TITLE, String.valueOf(e.getMessage()), null, false, uiContext));
            }
        });
    }

    /** The version of the index stage in a temporary file, empty where the stage is missing (e.g. no base). */
    @NotNull
    private static Path writeStage(@NotNull GitClient git, @NotNull Path root, int stage, @NotNull String relativePath, @NotNull Path merged) throws IOException, GitException {
        // The name keeps the stage number and the file name, e.g. conflict-2-, a random part from
        // createTempFile, then -a.txt.
        final Path file = Files.createTempFile("conflict-" + stage + "-", "-" + merged.getFileName());
        // Removed when the JVM exits, not when the tool finishes.
        file.toFile().deleteOnExit();
        try (OutputStream out = Files.newOutputStream(file)) {
            // Only stdout goes to the file; stderr is collected in a buffer that is then dropped,
            // and stdin is empty.
            git.execute(PathList.of("show", ":" + stage + ":" + relativePath), root, out, new ByteArrayOutputStream(),
                        new ByteArrayInputStream(new byte[0]), null, null, Charsets.UTF_8);
        }
        return file;
    }

    @NotNull
    private static List<String> toCommandLine(@NotNull String tool, @NotNull String arguments, @NotNull Path ours, @NotNull Path theirs, @NotNull Path base,
                                              @NotNull Path merged) {
        final List<String> commandLine = new ArrayList<>();
        commandLine.add(tool);
        // Blank arguments fall back to the placeholders in the order first, base, second, merged.
        final String args = arguments.isBlank() ? ChooserKeys.FIRST.getPlaceholder() + " " + ChooserKeys.BASE.getPlaceholder() + " "
                + ChooserKeys.SECOND.getPlaceholder() + " " + ChooserKeys.MERGED.getPlaceholder() : arguments;
        // The arguments are split on whitespace before substitution, so a path with spaces stays
        // one argument, but a configured argument cannot hold a space itself.
        for (String arg : args.trim().split("\\s+")) {
            commandLine.add(arg.replace(ChooserKeys.FIRST.getPlaceholder(), ours.toString()).replace(ChooserKeys.SECOND.getPlaceholder(), theirs.toString())
                               .replace(ChooserKeys.BASE.getPlaceholder(), base.toString()).replace(ChooserKeys.MERGED.getPlaceholder(), merged.toString()));
        }
        return commandLine;
    }
}
