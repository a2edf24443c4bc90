/*
 * Fetches a repository's collaborators through the client in one blocking step and appends each,
 * with its id and login, to the values list, which callers read after transform returns.
 */
package norterex;

import com.miratra.norterex.graphql.github.SgGitHubClient;
import com.miratra.norterex.graphql.github.fragment.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the users who can review pull requests of a GitHub repository: its collaborators.
 */
final class ListReviewersTask implements Transformer {
    private final SgGitHubClient client;
    private final RepoSettings repoSettings;
    @Nullable
    private final Runnable onExecutionError;
    /**
     * Filled by transform and not cleared here, so each call appends the users it reads to those
     * already present.
     */
    final List<AuthorIdentity> values = new ArrayList<>();

    ListReviewersTask(@NotNull SgGitHubClient client, @NotNull RepoSettings repoSettings, @Nullable Runnable onExecutionError) {
        this.client = client;
        this.repoSettings = repoSettings;
        this.onExecutionError = onExecutionError;
    }

    @Override
    public ValueProvider transform(@Nullable ValueProvider source) {
        final FutureContinuation<List<User>> read = new FutureContinuation<>();
        client.readRepositoryCollaborators(repoSettings.getOwner(), repoSettings.getName(), read);
        try {
            for (User user : read.awaitResult()) {
                values.add(new AuthorIdentity(user.getId(), user.getLogin(), null));
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag before aborting, so code further up the stack can still
            // see that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new AbortException("Reading the reviewers was interrupted");
        } catch (ExecutionException e) {
            // The optional callback runs before the abort; the AbortException carries the cause's
            // text, or "null" when the failure has no cause.
            if (onExecutionError != null) {
                onExecutionError.run();
            }
            throw new AbortException(String.valueOf(e.getCause()));
        }
        // the client reads all pages at once: no token asks for another round
        return List::of;
    }
}
