package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Prepares the next commit after the changes of a commit were picked into the index: it offers the picked commit's
 * message, as {@code git cherry-pick --no-commit} does.
 */
final class IndexUpdater {
    private IndexUpdater() {
    }

    /** @param keepWorktree whether a message already prepared for the next commit is kept */
    static void update(@NotNull ObjectId auxiliaryCommit, @NotNull CommitInfo4 pickedCommit, boolean keepWorktree,
                       @NotNull PooledRepository repository) throws GitException {
        final Path messageFile = repository.getGitDir().resolve("SQUASH_MSG");
        // With keepWorktree, an existing message file is left as it is. Otherwise it is
        // overwritten.
        if (keepWorktree && Files.isRegularFile(messageFile)) {
            return;
        }
        // The picked commit's full id follows its message after a blank line.
        final String message = pickedCommit.getMessage() + "\n\n(cherry picked from commit " + pickedCommit.getId().name() + ")\n";
        try {
            Files.writeString(messageFile, message, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            // The error names the auxiliary commit, not the picked one.
            throw new GitException("Could not prepare the commit message of " + auxiliaryCommit.name() + ".", ex);
        }
    }
}
