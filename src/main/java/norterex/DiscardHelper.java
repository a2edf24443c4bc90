/*
 * Resets changed submodules of a working tree selection to their recorded commits.
 * findSpecialPaths picks the entries that are submodules with a change, and discard asks for
 * confirmation. It then runs one git submodule update per submodule on the task runner. After each
 * submodule it posts a refresh of the repository root and, if the update failed, an error dialog
 * on the UI thread.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Discarding the changes of submodules selected in the working tree view: they are reset to the commits that the
 * repository records for them instead of being checked out like files.
 */
public final class DiscardHelper {
    private DiscardHelper() {
    }

    /** The selected submodules whose checked out commit differs from the one the repository records. */
    @NotNull
    public static Set<NodeInfo> findSpecialPaths(@NotNull WorkingTreeSelection selection) {
        final RepoRef repository = selection.getRepository();
        // A LinkedHashSet keeps the selection order and holds each NodeInfo once.
        final Set<NodeInfo> submodules = new LinkedHashSet<>();
        for (WorkingTreeSelection.Entry entry : selection.getItems()) {
            final boolean changed = entry.workingTreeState() == WorkingTreeState.MODIFIED || entry.indexState() == IndexState.MODIFIED;
            // The entry needs a working tree or index modification and a .git entry inside its
            // path. Files.exists is true whether that entry is a file or a directory.
            if (changed && Files.exists(repository.resolve(entry.path()).resolve(".git"))) {
                submodules.add(new NodeInfo(repository, entry.path()));
            }
        }
        return submodules;
    }

    public static void discard(@NotNull CompletionCallback window, @NotNull AppContext appContext, @NotNull Set<NodeInfo> submodules,
                               @NotNull CompletionCallback gitContext) {
        final UiContext uiContext = window.getProjectConfig();
        // Exactly one submodule names its path in the question. Any other count puts the number
        // into the text, for example "reset 3 submodules".
        final String question = submodules.size() == 1
                                ? "Do you want to reset the submodule '" + submodules.iterator().next().getPath().getPath() + "'?"
                                : "Do you want to reset " + submodules.size() + " submodules?";
        final ConfirmDialog dialog = new ConfirmDialog("sgSubmoduleResetConfirm", "Reset Submodule", question,
                                                       "The submodules will be checked out at the commits the repository records for them.", "Reset", false, uiContext);
        if (dialog.open() != ConfirmDialog.CONFIRM) {
            return;
        }

        // The executable and the display are taken here on the calling thread. Display.getCurrent
        // returns null off the UI thread, and then failures show no dialog.
        final GitClient git = gitContext.getSession(false).getGitExecutable();
        final Display display = Display.getCurrent();
        appContext.getTaskRunner().execute(() -> {
            for (NodeInfo submodule : submodules) {
                final Path root = submodule.getRepo().getPath();
                final ByteArrayOutputStream err = new ByteArrayOutputStream();
                String error;
                try {
                    // --no-fetch keeps the update to commits already present, and --force checks
                    // the recorded commit out even over local changes.
                    final PathList command = PathList.of("submodule", "update", "--no-fetch", "--force", "--", submodule.getPath().getPath());
                    // Output is discarded and stdin is empty. A zero exit code means success;
                    // otherwise the trimmed error output becomes the message.
                    error = git.execute(command, root, new ByteArrayOutputStream(), err, new ByteArrayInputStream(new byte[0]), null, CancelToken.NONE, Charsets.UTF_8) == 0
                            ? null : err.toString(StandardCharsets.UTF_8).trim();
                } catch (GitException e) {
                    error = e.getMessage();
                }
                // The refresh is posted for every submodule, failed or not.
                UiThread.asyncExec(() -> appContext.getRefreshTrigger().accept(root));
                if (error != null && display != null) {
                    // The lambda below needs an effectively final copy of error.
                    final String details = error;
                    display.asyncExec(() -> Dialogs.showError("sgSubmoduleResetFailed", "Reset Submodule", "The submodule '" + submodule.getPath().getPath() + "' could not be reset.", details, false, uiContext));
                }
            }
        });
    }
}
