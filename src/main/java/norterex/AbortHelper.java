/*
 * Detects whether a repository's .git directory shows an unfinished rebase, cherry-pick, revert or
 * merge, asks the user whether to abort it, and returns the answer together with a callback that
 * runs the matching Git abort command. prepareAbort returns null without showing anything when
 * findOperation finds no marker. Otherwise it shows the dialog before returning, so the answer is
 * already complete. The abort itself runs only when the caller invokes the returned consumer: the
 * command runs on the given executor, and the caller's follow-up is then posted to the UI thread.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Offers to abort the merge, rebase, cherry-pick or revert a repository is in before another command goes on.
 */
public final class AbortHelper {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.abort");

    private AbortHelper() {
    }

    /**
     * Asks whether to abort the operation in progress. Returns null if no operation is found; else the answer of the user
     * (true: abort) and the abort, which runs in the background and then on the UI thread the given follow-up.
     */
    @Nullable
    public static ApiPair<DeferredResult<Boolean>, Consumer<Runnable>> prepareAbort(@NotNull Model model, @NotNull String title,
            @NotNull RepositoryModel repoModel, @NotNull AppContext app, @NotNull Executor executor, @NotNull OperationContext context,
            @NotNull UiContext ui) {
        // The operation markers are looked up in the .git directory directly under the work tree.
        final Path workTree = repoModel.getPath();
        final String operation = findOperation(workTree.resolve(".git"));
        if (operation == null) {
            return null;
        }
        final DeferredResult<Boolean> answer = new DeferredResult<>();
        // The consumer only schedules the abort; nothing runs until the caller passes it a
        // follow-up.
        final Consumer<Runnable> abort = followUp -> executor.execute(() -> {
            try {
                final ByteArrayOutputStream err = new ByteArrayOutputStream();
                // The operation name doubles as the Git subcommand, e.g. "cherry-pick" gives
                // cherry-pick --abort. Stdin is empty, so the process reads end of input at once;
                // stdout is discarded and stderr is kept for the log.
                final int exitCode = context.execute(PathList.of(operation, "--abort"), workTree, null, new ByteArrayOutputStream(), err,
                        new ByteArrayInputStream(new byte[0]), Credentials.none(), null, Charsets.UTF_8, false);
                if (exitCode != 0) {
                    LOG.warn("Aborting " + operation + " failed: " + err.toString(StandardCharsets.UTF_8).trim());
                }
            } catch (GitException e) {
                LOG.warn("Aborting " + operation + " failed", e);
            }
            // Reached after a success, a non-zero exit code or a GitException alike, so the
            // follow-up runs in each of those cases.
            UiThread.runOnUi(followUp);
        });
        final ConfirmDialog dialog = new ConfirmDialog("sgAbortBeforeDiscard", title,
                "Do you want to abort the " + operation + " in progress?",
                "The repository is in the middle of a " + operation + ". Aborting it resets the files to their state before it started.",
                "Abort", false, ui);
        // open() returns the user's choice here, so the answer is complete before the pair is
        // returned.
        answer.complete(dialog.open() == ConfirmDialog.CONFIRM);
        return new ApiPair<>(answer, abort);
    }

    @Nullable
    private static String findOperation(@NotNull Path gitDir) {
        // The order decides when several markers exist: a rebase directory wins over
        // CHERRY_PICK_HEAD, REVERT_HEAD and MERGE_HEAD, e.g. rebase-merge plus MERGE_HEAD yields
        // "rebase".
        if (Files.isDirectory(gitDir.resolve("rebase-merge")) || Files.isDirectory(gitDir.resolve("rebase-apply"))) {
            return "rebase";
        }
        if (Files.exists(gitDir.resolve("CHERRY_PICK_HEAD"))) {
            return "cherry-pick";
        }
        if (Files.exists(gitDir.resolve("REVERT_HEAD"))) {
            return "revert";
        }
        if (Files.exists(gitDir.resolve("MERGE_HEAD"))) {
            return "merge";
        }
        return null;
    }
}
