/*
 * Compares a working-tree file with its content in a branch. Settings, paths and the git client
 * are prepared on the calling thread. A background task then writes the file's content at that
 * revision into a temp file with git show. Next it either opens the built-in compare dialog on the
 * UI thread or starts the configured external tool with both paths. Git and I/O failures are
 * logged and shown as a message.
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
 * Compares a file of the working tree with its content in a revision, in the compare tool of the settings or the built-in one.
 */
final class RevisionComparer {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.compare");

    private RevisionComparer() {
    }

    static void compare(@NotNull Branch revision, @NotNull Model model, @NotNull NodeHandle target, @NotNull ActionContext actionContext,
                        @NotNull AppContext appContext, @NotNull UiContext uiContext) {
        final CompareSettings settings = new CompareSettings(appContext.getSettingsStore().getSection("compare"));
        final String tool = settings.getCommand();
        final Path root = NodeHandle.getRoot(target);
        final Path file = NodeHandle.getPath(target);
        // git show takes revision:path with a repository-relative path and forward slashes; for
        // example, root C:\r and file C:\r\src\A.java give src/A.java.
        final String relativePath = root.relativize(file).toString().replace('\\', '/');
        final GitClient git = appContext.createGitClient(false, uiContext);
        appContext.getExecutor().execute(() -> {
            try {
                // The file name is kept as the suffix so the temp file has the same extension. It
                // is deleted at JVM exit rather than after the compare, because the dialog or tool
                // still reads it.
                final Path oldContent = Files.createTempFile("compare-", "-" + file.getFileName());
                oldContent.toFile().deleteOnExit();
                final ByteArrayOutputStream err = new ByteArrayOutputStream();
                final int exitCode;
                try (OutputStream out = Files.newOutputStream(oldContent)) {
                    // stdout streams straight into the temp file, and the empty stdin means git
                    // gets no input.
                    exitCode = git.execute(PathList.of("show", revision.getName() + ":" + relativePath), root, out, err,
                                           new ByteArrayInputStream(new byte[0]), null, null, Charsets.UTF_8);
                }
                // A non-zero exit, for example when the path doesn't exist in the revision, turns
                // stderr into the exception message.
                if (exitCode != 0) {
                    throw new GitException(err.toString().trim());
                }
                if (tool == null) {
                    UiThread.asyncExec(() -> FileCompareDialog.compare(oldContent, file, appContext, uiContext));
                    return;
                }
                // The tool is started without waiting for it or reading its output, with the
                // repository root as its working directory.
                new ProcessBuilder(toCommandLine(tool, settings.getArguments(), oldContent, file)).directory(root.toFile()).start();
            } catch (IOException | GitException e) {
                LOG.error("Could not compare " + relativePath + " with " + revision.getName(), e);
                UiThread.asyncExec(() -> actionContext.getMessages().showMessage("Compare failed: " + e.getMessage(), 5));
            }
        });
    }

    @NotNull
    private static List<String> toCommandLine(@NotNull String tool, @NotNull String arguments, @NotNull Path first, @NotNull Path second) {
        final List<String> commandLine = new ArrayList<>();
        commandLine.add(tool);
        // Blank arguments default to the two placeholders, so the tool gets the old content first
        // and the working file second.
        final String args = arguments.isBlank() ? ChooserKeys.FIRST.getPlaceholder() + " " + ChooserKeys.SECOND.getPlaceholder() : arguments;
        // Splitting happens before the substitution, so a path containing spaces still stays one
        // argument.
        for (String arg : args.trim().split("\\s+")) {
            commandLine.add(arg.replace(ChooserKeys.FIRST.getPlaceholder(), first.toString())
                               .replace(ChooserKeys.SECOND.getPlaceholder(), second.toString()));
        }
        return commandLine;
    }
}
