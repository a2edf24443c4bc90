package norterex;

import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The REST API of one Git repository of an Azure DevOps project: its pull requests and their comments.
 */
public interface AzureRepositoryApi {
    /**
     * The repository this API acts on; forRepository gives the API of another repository of the
     * same account.
     */
    @NotNull
    AzureRepoId getRepoId();

    /** The repository's details, among them the repository it was forked from. */
    @NotNull
    RepoHandle readRepositoryInfo() throws IOException;

    /** The repository's default branch, the one pull requests go to unless another is chosen; none when it has none. */
    @Nullable
    Branch readDefaultBranch() throws IOException;

    /**
     * Reads the active pull requests page by page.
     *
     * @param pageLimit the largest number of pages to read
     * @param listener  told of the pull requests of each page as it was read
     */
    @NotNull
    SiteResult fetchPullRequests(int pageLimit, @Nullable Consumer<List> listener) throws IOException;

    /**
     * Reads the comment threads of a pull request.
     *
     * @return the comments, the iterations read and whether comments of unselected pull requests are to be kept
     */
    @NotNull
    CommentBundle readComments(@NotNull AzurePullRequest pullRequest, @Nullable ObjectId headCommit, int pageLimit) throws IOException;

    /** Starts a comment thread on a pull request, on a line of a file when {@code location} is given. */
    void addComment(long pullRequest, @Nullable CodeLocation location, @NotNull String text) throws IOException;

    /** Answers a comment; comment ids hold the thread id in their upper bits. */
    void reply(long pullRequest, long commentId, @NotNull String text) throws IOException;

    /**
     * Replaces the text of an existing comment of the pull request.
     */
    void editComment(long pullRequest, long commentId, @NotNull String text) throws IOException;

    /**
     * Removes a comment of the pull request by its id.
     */
    void deleteComment(long pullRequest, long commentId) throws IOException;

    /** Opens a pull request from the source branch into the target branch of the repository. */
    void createPullRequest(@NotNull Branch source, @NotNull Branch target, @NotNull String title, @Nullable String description) throws IOException;

    /** Completes a pull request: merges its source commit into the target branch, with the message if one is given, and deletes the source branch if asked. */
    void complete(long pullRequest, @NotNull ObjectId sourceCommit, @Nullable String message, boolean deleteSourceBranch) throws IOException;

    /**
     * Closes the pull request without merging its source commit, unlike complete.
     */
    void abandon(long pullRequest) throws IOException;

    /** The API of another repository of the same account, none when it is not accessible. */
    @Nullable
    AzureRepositoryApi forRepository(@NotNull AzureRepoId repoId);
}
