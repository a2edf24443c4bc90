/*
 * Decides whether the last commit can be amended. getMessage judges the operation state alone,
 * while check inspects the Git directory on disk, stores a message that getError returns, and
 * notes whether HEAD is detached. confirm depends on that flag, so it belongs after check.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks whether the last commit of a repository can be amended and asks the user to confirm the amend.
 */
final class AmendPrecondition {
    /**
     * Stays null until check finds a problem, and also when check never runs.
     */
    @Nullable
    private String error;
    private boolean detached;

    /**
     * @return why the commit panel can't offer amending in a repository of that state, or null when it can
     */
    @Nullable
    public static String getMessage(@Nullable OperationState kind) {
        // Null and these five states allow amending; every other state gets the same message.
        if (kind == null || kind == OperationState.MERGING || kind == OperationState.REGULAR
            || kind == OperationState.NORMAL || kind == OperationState.normal || kind == OperationState.STANDARD) {
            return null;
        }
        return "The last commit can't be amended while the repository is in this state.";
    }

    public void check(@NotNull GitRepository client, @NotNull JobRunner jobRunner, @NotNull CommitService commitService,
                      @NotNull CancelToken cancelToken) throws GitException {
        final Path gitDir = Repository2.getGitDir(client.getPath(), GitClient.getHome());
        // The rebase test runs first, so its message wins when a cherry-pick or revert is also
        // pending.
        if (Files.isDirectory(gitDir.resolve("rebase-merge")) || Files.isDirectory(gitDir.resolve("rebase-apply"))) {
            error = "A rebase is in progress. Continue or abort it first.";
            return;
        }
        if (Files.isRegularFile(gitDir.resolve("CHERRY_PICK_HEAD")) || Files.isRegularFile(gitDir.resolve("REVERT_HEAD"))) {
            error = "A cherry-pick or revert is in progress. Commit or abort it first.";
            return;
        }
        final String head;
        try {
            // For "ref: refs/heads/main" HEAD is symbolic and the ref checked is
            // "refs/heads/main"; a bare commit id means detached HEAD, and no ref check is made.
            head = new String(Files.readAllBytes(gitDir.resolve("HEAD")), StandardCharsets.UTF_8).trim();
        } catch (IOException ex) {
            throw new GitException("Could not read HEAD.", ex);
        }
        detached = !head.startsWith("ref: ");
        // substring(5) drops the "ref: " prefix; a branch with neither a loose nor a packed ref
        // has no commit yet.
        if (!detached && !hasRef(gitDir, head.substring(5).trim())) {
            error = "There is no commit yet that could be amended.";
        }
    }

    /**
     * A loose ref file is looked for first, then a packed-refs line ending in a space and the ref,
     * such as "<id> refs/heads/main".
     */
    private static boolean hasRef(@NotNull Path gitDir, @NotNull String ref) throws GitException {
        if (Files.isRegularFile(gitDir.resolve(ref))) {
            return true;
        }
        final Path packedRefs = gitDir.resolve("packed-refs");
        try {
            return Files.isRegularFile(packedRefs)
                   && Files.readAllLines(packedRefs, StandardCharsets.UTF_8).stream().anyMatch(line -> line.endsWith(" " + ref));
        } catch (IOException ex) {
            throw new GitException("Could not read " + packedRefs + ".", ex);
        }
    }

    @Nullable
    public String getError() {
        return error;
    }

    /**
     * The second text depends on the detached flag set by check, so before check it always shows
     * the non-detached warning.
     */
    public void confirm(@NotNull String title, @NotNull UiContext owner, @NotNull Runnable onConfirm) {
        ConfirmDialog.ask("sgCommitAmend", title, "Do you want to amend the last commit?",
                          detached ? "HEAD is detached: the amended commit will only be reachable by its SHA."
                                   : "The last commit will be replaced by a new one. If it was pushed already, you will need to force-push.",
                          "Amend", null, owner, onConfirm);
    }
}
