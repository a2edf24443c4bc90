/*
 * Wraps a GitHub GraphQL client behind blocking methods and converts its generated fragment types
 * into the application's model objects. The constructor builds an SSL context from wrapped key and
 * trust managers, then creates the single client that every method uses. One-shot operations start
 * an asynchronous client call with a FutureContinuation, wait for its result, and route failures
 * through handleExecutionException, which logs, runs the optional error callback and may raise an
 * IOException. Paged listings instead hand a task object to runWithRetry, which calls it again
 * while its returned tokens are flagged, and then read the values the task collected. Static
 * converters turn pull requests, comments, repositories and users into model records, and several
 * of them return null when a required part is absent.
 */
package norterex;

import com.apollographql.apollo.exception.ApolloNetworkException;
import com.miratra.norterex.graphql.github.SgGitHubClient;
import com.miratra.norterex.graphql.github.fragment.Author;
import com.miratra.norterex.graphql.github.fragment.IssueComment;
import com.miratra.norterex.graphql.github.fragment.IssueNode;
import com.miratra.norterex.graphql.github.fragment.PullRequest;
import com.miratra.norterex.graphql.github.fragment.PullRequestAuthor;
import com.miratra.norterex.graphql.github.fragment.PullRequestRepository;
import com.miratra.norterex.graphql.github.fragment.PullRequestReviewComment;
import com.miratra.norterex.graphql.github.fragment.RepositoryResult;
import com.miratra.norterex.graphql.github.fragment.User;
import com.miratra.norterex.graphql.github.type.MergeableState;
import com.miratra.norterex.graphql.github.type.PullRequestMergeMethod;
import com.miratra.norterex.graphql.github.type.PullRequestReviewCommentState;
import com.miratra.norterex.graphql.github.type.PullRequestReviewEvent;
import com.miratra.norterex.graphql.github.type.PullRequestReviewState;
import com.miratra.norterex.graphql.github.type.PullRequestState;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitHubGraphQlService {

    /**
     * Created once in the constructor; every public method delegates to it, and each listing task
     * receives it as well.
     */
    private final SgGitHubClient client;
    /**
     * Passed only to the repository-listing tasks built by listRepositories and
     * listUserRepositories; null is allowed and is passed on unchanged.
     */
    private final @Nullable Consumer progressConsumer;
    /**
     * Run by logExecutionError for each ExecutionException caught here, and also handed to every
     * listing task; null means no callback runs.
     */
    private final @Nullable Runnable onExecutionError;
    /**
     * Static, so all instances share it; it receives the client's own messages at info level,
     * execution failures at error level and skipped pull requests at warn level.
     */
    private static final Logger log    = LoggerFactory.getLogger("com.miratra.norterex.provider.github.api.SgGitHubGraphQLClient");

    public GitHubGraphQlService(String serverUrl,
                                String graphQLUrl,
                                @Nullable String restUrl,
                                Integer cachesExpireMs,
                                @Nullable String clientId,
                                @Nullable String clientSecret,
                                @NotNull TlsSettings sslFactory,
                                BooleanFlag enableTLS,
                                BooleanFlag enableTLSLog,
                                @Nullable Consumer progressConsumer,
                                @Nullable Runnable onExecutionError,
                                @NotNull Executor executor) {

        this.progressConsumer = progressConsumer;
        this.onExecutionError = onExecutionError;

        // Key and trust managers are requested for the same server URL and TLS flag; each is
        // wrapped only when it is the X509 variant, and otherwise its slot becomes null.
        KeyManager keyManager = sslFactory.createKeyManager(serverUrl, enableTLS);
        // The wrapper is given this service and the unwrapped X509 trust manager as its delegate.
        DelegatingTrustManager trustManager = sslFactory.createTrustManager(serverUrl, enableTLS) instanceof X509TrustManager delegate
          ? new DelegatingTrustManager(this, delegate)
          : null;
        // The key manager wrapper also receives the TLS logging flag, which is used nowhere else
        // in this class.
        TrackingKeyManager x509KeyManager = keyManager instanceof X509KeyManager delegate
          ? new TrackingKeyManager(this, delegate, enableTLSLog)
          : null;
        HostnameVerifier hostnameVerifier = sslFactory.hostnameVerifier(serverUrl);
        // A null manager becomes an empty array rather than a one-element array holding null, so
        // createContext never receives a null entry.
        SSLContext   sslContext   = SslSupport.createContext(
          x509KeyManager != null
            ? new KeyManager[]{x509KeyManager}
            : new KeyManager[0],
          trustManager != null
            ? new TrustManager[]{trustManager}
            : new TrustManager[0]
        );

        // The logging callback forwards each client message to the info log and returns null as
        // its result; the trust manager, possibly null, is passed next to the SSL context together
        // with the hostname verifier and the caller's executor.
        client = new SgGitHubClient(serverUrl, graphQLUrl, message -> {
            log.info(message);
            return null;
        }, restUrl, cachesExpireMs, clientId, clientSecret, SslSupport.DEFAULT_CONFIG, sslContext, trustManager, hostnameVerifier, executor);
    }

    /**
     * Starts the viewer query, waits on the continuation and converts the user with toAuthor; the
     * same start, wait and convert shape is repeated by every single-call method below.
     */
    public AuthorIdentity getViewer() throws IOException {
        FutureContinuation<User> read = new FutureContinuation<>();
        client.readViewer(read);

        try {
            User viewer = read.awaitResult();
            return toAuthor(viewer);
        } catch (InterruptedException e) {
            // Interruption is rethrown unchecked, so callers see a RuntimeException rather than an
            // IOException for it.
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            // handleExecutionException may already throw an IOException carrying only a network
            // cause's message; when it returns normally, the original cause is wrapped here
            // instead.
            handleExecutionException(e);
            throw new IOException(e.getCause());
        }
    }

    /**
     * Returns the login string exactly as the client delivers it, which the signature allows to be
     * null.
     */
    public @Nullable String getUserLogin() throws IOException {
        FutureContinuation<String> read = new FutureContinuation<>();
        client.getUserLogin(read);

        try {
            return read.awaitResult();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            handleExecutionException(e);
            throw new IOException(e.getCause());
        }
    }


    /**
     * The urlScheme is used only by toRepository, to choose between the HTTPS and SSH clone
     * address.
     */
    public RepositoryInfo getRepository(@NotNull String owner, @NotNull String name, @NotNull UrlScheme urlScheme) throws IOException {
        FutureContinuation<RepositoryResult> read = new FutureContinuation<>();
        client.getRepositoryInfo(owner, name, read);

        try {
            RepositoryResult result = read.awaitResult();
            return toRepository(result, urlScheme);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            handleExecutionException(e);
            throw new IOException(e.getCause());
        }
    }

    public List<RepositoryInfo> listRepositories(
            UrlScheme urlScheme,
            boolean isForks, boolean isOrganization, boolean isPrivacy,
            @Nullable Integer listRepositoriesRepoPageSize, @Nullable Integer listRepositoriesBranchPageSize, @Nullable Integer listRepositoriesIssuePageSize, @Nullable Integer listRepositoriesForkPageSize,
            boolean firstPageOnly
    ) {
        // 只查第一页时每页只取 1 条
        int numRepo = firstPageOnly ? 1 : listRepositoriesRepoPageSize == null ? 100 : listRepositoriesRepoPageSize;
        // Each page size falls back to 100 when its argument is null; for example firstPageOnly
        // false with a repository page size of 30 and no other sizes gives 30 repositories and 100
        // each of issues, branches and pull requests, and the fork page size argument is what sets
        // numPullRequests.
        int numIssues = firstPageOnly ? 1 : listRepositoriesIssuePageSize == null ? 100 : listRepositoriesIssuePageSize;
        int numBranches = firstPageOnly ? 1 : listRepositoriesBranchPageSize == null ? 100 : listRepositoriesBranchPageSize;
        int numPullRequests = firstPageOnly ? 1 : listRepositoriesForkPageSize == null ? 100 : listRepositoriesForkPageSize;

        // 创建任务
        RepositoryListing task = new RepositoryListing(
                client,
                urlScheme,
                isForks, isOrganization, isPrivacy,
                numRepo, numBranches, numIssues, numPullRequests,
                progressConsumer,
                onExecutionError
        );

        // Passing firstPageOnly as isFirstPage makes runWithRetry stop after one transform even
        // when returned tokens are flagged.
        runWithRetry(task, firstPageOnly);

        // The task collects results in a map; only its values are returned, in the map's iteration
        // order, as an unmodifiable list from Stream.toList.
        return task.values.values().stream().toList();
    }

    /**
     * Returns nothing: results reach the caller only through resultConsumer, which the task
     * receives along with the optional cancel token.
     */
    public void readIssues(
            @NotNull String owner,
            @NotNull String name,
            @Nullable Integer listIssuesPageSize,
            @NotNull Consumer resultConsumer,
            @Nullable CancelToken cancelToken
    ) {
        int numIssuesPerPage = listIssuesPageSize == null ? 100 : listIssuesPageSize;
        ReadIssuesTask readIssuesTask = new ReadIssuesTask(
                client,
                owner,
                name,
                numIssuesPerPage,
                resultConsumer,
                onExecutionError,
                cancelToken
        );

        // With isFirstPage false, runWithRetry keeps calling the task while any returned token is
        // flagged.
        runWithRetry(readIssuesTask, false);
    }

    /**
     * The page size defaults to 100 when null; the retry counter and object id factory go straight
     * to the task, and the task's own values list is returned.
     */
    public List<GitHubPullRequest> listPullRequests(@NotNull String owner, @Nullable Integer listPullRequestPageSize, @NotNull RetryCounter firstPageRetryCounter, @NotNull ObjectIdFactory objectIdFactory) {
        int numPullRequests = listPullRequestPageSize == null ? 100 : listPullRequestPageSize;
        ListPullRequestsTask task = new ListPullRequestsTask(
                client,
                owner,
                numPullRequests,
                firstPageRetryCounter,
                objectIdFactory,
                onExecutionError
        );
        runWithRetry(task, false);
        return task.values;
    }

    /**
     * The page size defaults to 100 and is sent with the close request; the reply goes through
     * toPullRequest, so the result is null whenever that conversion rejects it.
     */
    public @Nullable GitHubPullRequest closePullRequest(@NotNull String itemId, Integer integer, @NotNull ObjectIdFactory objectIdFactory) throws IOException {
        int maxItemsPerPage = integer == null ? 100 : integer;

        FutureContinuation<PullRequest> read = new FutureContinuation<>();
        client.closePullRequest(itemId, maxItemsPerPage, read);

        try {
            PullRequest pullRequest = read.awaitResult();
            return toPullRequest(pullRequest, objectIdFactory);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            handleExecutionException(e);
            throw new IOException(e.getCause());
        }
    }

    /**
     * The page size defaults to 100; states, column mapping and settings provider are only passed
     * through to the task, whose values list is returned as collected.
     */
    public java.util.List listItems(@NotNull RepoSettings repoSettings, @NotNull List<String> states, @NotNull Map columnMapping, @NotNull Function settingsProvider, @Nullable Integer maxItemsPerPage, RetryCounter firstPageRetryCounter) {
        int pageSize = maxItemsPerPage == null ? 100 : maxItemsPerPage;
        ListItemsTask task = new ListItemsTask(client, repoSettings, states, columnMapping, settingsProvider, pageSize, firstPageRetryCounter, onExecutionError);
        runWithRetry(task, false);
        return task.values;
    }

    public Comment updateIssueComment(@NotNull RepoSettings repoSettings, @NotNull Comment comment, String id, String body) throws IOException {
        FutureContinuation<IssueComment> read = new FutureContinuation<>();
        client.updateIssueComment(id, body, read);

        try {
            IssueComment issueCommentData = read.awaitResult();
            // The commit stored on the returned comment comes from the target ref anchor of the
            // comment's pull request, cast to CommitAnchor; any other anchor type fails that cast
            // with a ClassCastException.
            return (Comment) Checks.notNull(toIssueComment(issueCommentData, repoSettings, comment.getPullRequest(), (Function<GitHubPullRequest, ObjectId>) pullRequest -> ((CommitAnchor) pullRequest.getTargetRef().getAnchor()).getCommit()));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            handleExecutionException(e);
            throw new IOException(e.getCause());
        }
    }

    /**
     * Same flow as updateIssueComment but for review comments, so a reply without an author or
     * without a position makes toReviewComment yield null before Checks.notNull is applied.
     */
    public @NotNull Comment updatePullRequestReviewComment(@NotNull RepoSettings repoSettings, @NotNull Comment comment, String id, String body) throws IOException {
        FutureContinuation<PullRequestReviewComment> read = new FutureContinuation<>();
        client.updatePullRequestReviewComment(id, body, read);

        try {
            PullRequestReviewComment issueCommentData = read.awaitResult();
            return (Comment) Checks.notNull(toReviewComment(issueCommentData, repoSettings, comment.getPullRequest(), (Function<GitHubPullRequest, ObjectId>) pullRequest -> ((CommitAnchor) pullRequest.getTargetRef().getAnchor()).getCommit()));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            handleExecutionException(e);
            throw new IOException(e.getCause());
        }
    }

    /**
     * The result value is discarded; waiting serves only to surface failures as exceptions.
     */
    public void deleteIssueComment(String commentId) throws IOException {
        FutureContinuation<Object> callback = new FutureContinuation<>();
        client.deleteIssueComment(commentId, callback);

        try {
            callback.awaitResult();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            handleExecutionException(e);
            throw new IOException(e.getCause());
        }
    }

    public void deletePullRequestReviewComment(String commentId) throws IOException {
        FutureContinuation<Object> callback = new FutureContinuation<>();
        client.deletePullRequestReviewComment(commentId, callback);

        try {
            callback.awaitResult();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            handleExecutionException(e);
            throw new IOException(e.getCause());
        }
    }

    /**
     * Title and body may be null and are passed as given; the page size defaults to 100 and the
     * reply is converted with toPullRequest, which may return null.
     */
    public @Nullable GitHubPullRequest createPullRequest(String owner, String repository, String sourceBranch, String targetBranch, @Nullable String prTitle, @Nullable String body, boolean draft, @Nullable Integer listPullRequestPageSize, @NotNull ObjectIdFactory factory) throws IOException {
        int maxItemsPerPage = listPullRequestPageSize == null ? 100 : listPullRequestPageSize;
        FutureContinuation<PullRequest> read = new FutureContinuation<>();
        client.createPullRequest(owner, repository, sourceBranch, targetBranch, prTitle, body, draft, maxItemsPerPage, read);

        try {
            PullRequest pullRequest = read.awaitResult();
            return toPullRequest(pullRequest, factory);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            handleExecutionException(e);
            throw new IOException(e.getCause());
        }
    }

    /**
     * Returns the client's string reply for the node id unchanged.
     */
    public String checkNode( @NotNull String itemId) throws IOException {
        FutureContinuation<String> read = new FutureContinuation<>();
        client.checkNode(itemId, read);

        try {
            return read.awaitResult();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            handleExecutionException(e);
            throw new IOException(e.getCause());
        }
    }

    /**
     * Reads one pull request by node id with a page size defaulting to 100; conversion failures
     * give null rather than an exception.
     */
    public @Nullable GitHubPullRequest readPullRequest(@NotNull String itemId, @Nullable Integer integer, @NotNull ObjectIdFactory objectIdFactory) throws IOException {
        int maxItemsPerPage = integer == null ? 100 : integer;

        FutureContinuation<PullRequest> read = new FutureContinuation<>();
        client.readPullRequest(itemId, maxItemsPerPage, read);

        try {
            PullRequest pullRequest = read.awaitResult();
            return toPullRequest(pullRequest, objectIdFactory);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            handleExecutionException(e);
            throw new IOException(e.getCause());
        }
    }

    /**
     * The review event and body are sent with the request, and the updated pull request that comes
     * back is converted, possibly to null.
     */
    public @Nullable GitHubPullRequest approvePullRequest(@NotNull String issueNodeId, @NotNull String body, @NotNull PullRequestReviewEvent reviewEvent, @Nullable Integer integer, @NotNull ObjectIdFactory objectIdFactory) throws IOException {
        int maxItemsPerPage = integer == null ? 100 : integer;

        FutureContinuation<PullRequest> read = new FutureContinuation<>();
        client.approvePullRequest(issueNodeId, body, reviewEvent, maxItemsPerPage, read);

        try {
            PullRequest pullRequest = read.awaitResult();
            return toPullRequest(pullRequest, objectIdFactory);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            handleExecutionException(e);
            throw new IOException(e.getCause());
        }
    }

    /**
     * Body and subject may be null; the merge method, both texts and the page size (default 100)
     * go to the client, and the reply is converted with toPullRequest.
     */
    public @Nullable GitHubPullRequest mergePullRequest(@NotNull String issueNodeId, @NotNull PullRequestMergeMethod mergingMethod, @Nullable String body, @Nullable String subject, @Nullable Integer integer, @NotNull ObjectIdFactory objectIdFactory) throws IOException {
        int maxItemsPerPage = integer == null ? 100 : integer;

        FutureContinuation<PullRequest> read = new FutureContinuation<>();
        client.mergePullRequest(issueNodeId, mergingMethod, body, subject, maxItemsPerPage, read);

        try {
            PullRequest pullRequest = read.awaitResult();
            return toPullRequest(pullRequest, objectIdFactory);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            handleExecutionException(e);
            throw new IOException(e.getCause());
        }
    }

    /**
     * Only commit id, path, line and body are sent to the client; the repository and pull request
     * arguments are used only to build the returned record.
     */
    public @NotNull ReviewCommentData addPullRequestReviewComment(RepoSettings selectedRepository, GitHubPullRequest pullRequest, @NotNull String commitId, @NotNull String path, int line, @NotNull String body) throws IOException {
        FutureContinuation<PullRequestReviewComment> read = new FutureContinuation<>();
        client.addPullRequestReviewComment(commitId, path, line, body, read);

        try {
            PullRequestReviewComment pullRequestReviewComment = read.awaitResult();
            return Checks.notNull(toReviewComment(pullRequestReviewComment, selectedRepository, pullRequest, (Function<GitHubPullRequest, ObjectId>) pr -> ((CommitAnchor) pr.getTargetRef().getAnchor()).getCommit()));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            handleExecutionException(e);
            throw new IOException(e.getCause());
        }
    }

    /**
     * Despite its name, the commitId argument is the only identifier sent with the comment body;
     * the pull request again supplies the commit stored on the result.
     */
    public IssueCommentData addPullRequestIssueComment(RepoSettings selectedRepository, GitHubPullRequest pullRequest, @NotNull String commitId, @NotNull String body) throws IOException {
        FutureContinuation<IssueComment> read = new FutureContinuation<>();
        client.addPullRequestIssueComment(commitId, body, read);

        try {
            IssueComment issueComment = read.awaitResult();
            return Checks.notNull(toIssueComment(issueComment, selectedRepository, pullRequest, (Function<GitHubPullRequest, ObjectId>) pr -> ((CommitAnchor) pr.getTargetRef().getAnchor()).getCommit()));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            handleExecutionException(e);
            throw new IOException(e.getCause());
        }
    }

    /**
     * Returns the review state from the client directly, without conversion.
     */
    public PullRequestReviewState submitPullRequestReview(PullRequestReviewEvent event, String pullRequestId) throws IOException {
        FutureContinuation<PullRequestReviewState> read = new FutureContinuation<>();
        client.submitPullRequestReview(event, pullRequestId, read);

        try {
            return read.awaitResult();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            handleExecutionException(e);
            throw new IOException(e.getCause());
        }
    }

    /**
     * Reads through the client's line-comment query and converts the result exactly as
     * addPullRequestReviewComment does.
     */
    public @NotNull ReviewCommentData readPullRequestReviewComment(@NotNull RepoSettings selectedRepository, GitHubPullRequest pullRequest, String itemId) throws IOException {
        FutureContinuation<PullRequestReviewComment> read = new FutureContinuation<>();
        client.readPullRequestLineComment(itemId, read);

        try {
            PullRequestReviewComment pullRequestReviewComment = read.awaitResult();
            return Checks.notNull(toReviewComment(pullRequestReviewComment, selectedRepository, pullRequest, (Function<GitHubPullRequest, ObjectId>) pr -> ((CommitAnchor) pr.getTargetRef().getAnchor()).getCommit()));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            this.handleExecutionException(e);
            throw new IOException(e.getCause());
        }
    }

    /**
     * Owner and name come from repoSettings; each returned user is mapped with toAuthor into a new
     * list.
     */
    public java.util.List<AuthorIdentity> listRepositoryCollaborators(@NotNull RepoSettings repoSettings) throws IOException {
        FutureContinuation<List<User>> read = new FutureContinuation<>();
        client.readRepositoryCollaborators(repoSettings.getOwner(), repoSettings.getName(), read);


        try {
            List<User> collaborators = read.awaitResult();
            return collaborators.stream()
                    .map(GitHubGraphQlService::toAuthor)
                    .collect(Collectors.toList());
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            handleExecutionException(e);
            throw new IOException(e.getCause());
        }
    }

    /**
     * Has no page size argument; the task receives only the client, the repository settings and
     * the error callback.
     */
    public java.util.List<AuthorIdentity> listReviewers(@NotNull RepoSettings repoSettings) {
        ListReviewersTask task = new ListReviewersTask(client, repoSettings, onExecutionError);
        runWithRetry(task, false);
        return task.values;
    }

    /**
     * Returns normally when the client reports success; any failure arrives as an
     * ExecutionException and leaves as an IOException.
     */
    public void checkOrganizationAccess(@NotNull String organization) throws IOException {
        FutureContinuation<Object> checkOrganization = new FutureContinuation<>();
        client.checkOrganizationAccess(organization, checkOrganization);

        try {
            checkOrganization.awaitResult();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            handleExecutionException(e);
            throw new IOException(e.getCause());
        }
    }

    /**
     * Calls the client's isOrganization query and returns its string result as given.
     */
    public String getAccountType(@NotNull String login) throws IOException {
        FutureContinuation<String> read = new FutureContinuation<>();
        client.isOrganization(login, read);

        try {
            return read.awaitResult();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            handleExecutionException(e);
            throw new IOException(e.getCause());
        }
    }

    /**
     * The min and max bounds go to the task unchanged; results are returned from the task's map
     * values as an unmodifiable list.
     */
    public java.util.List<RepositoryInfo> listUserRepositories(int min, int max, UrlScheme urlScheme) {
        ListUserRepositoriesTask task = new ListUserRepositoriesTask(client, min, max, urlScheme, progressConsumer, onExecutionError);
        runWithRetry(task, false);
        return task.values.values().stream().toList();
    }

    /**
     * 统一处理所有 ExecutionException
     */
    private void handleExecutionException(ExecutionException e) throws IOException {
        // Kept as a single entry point so every caught ExecutionException is logged and reported
        // the same way.
        logExecutionError(e, onExecutionError);
    }

    /**
     * The loop always runs at least once, and it repeats only while the previous round returned a
     * flagged token and isFirstPage is false.
     */
    private void runWithRetry(@NotNull Transformer transformer, boolean isFirstPage) {
        boolean isRetry;
        // Starts as null, so the first transform call gets no previous provider; each later call
        // receives the provider returned by the round before.
        ValueProvider token = null;
        do {
            boolean flag = false;
            try {
                token = transformer.transform(token);
                // Any non-null token with its flag set asks for another round; for example values
                // holding null and one flagged token loop again when isFirstPage is false, while
                // all unflagged or all null values end the loop.
                for (Token i : (List<Token>) token.values())
                    if (i != null && i.flag && !isFirstPage)
                        flag = true;
            } catch (AbortException ignored) {
            }
            isRetry = flag;
        } while (isRetry);
    }

    /**
     * Always logs and runs the callback before deciding whether to throw.
     */
    private static void logExecutionError(@NotNull ExecutionException e, @Nullable Runnable onExecutionError) throws IOException {

        log.error("Execution exception", e);

        if (onExecutionError != null) {
            onExecutionError.run();
        }

        // 如果是网络异常，转成 IOException
        if (e.getCause() instanceof ApolloNetworkException) {
            ApolloNetworkException netEx = (ApolloNetworkException) e.getCause();
            if (netEx.getCause() != null) {
                throw new IOException(netEx.getCause().getMessage());
            }
        }
    }

    /**
     * Returns null when the repository clone URLs, either commit id or either anchor cannot be
     * built; otherwise all fields are gathered first and assembled into one record at the end.
     */
    static @Nullable GitHubPullRequest toPullRequest(PullRequest pullRequest, @NotNull ObjectIdFactory objectIdFactory) {
        PullRequestId prId;
        String nodeId = pullRequest.getId();
        long prNumber = pullRequest.getNumber();
        String prTitle = pullRequest.getTitle();
        String prDescription = pullRequest.getBody();
        // updatedAt must be an ISO-8601 date-time with an offset or zone, or ZonedDateTime.parse
        // throws DateTimeParseException.
        Date commitDate = Date.from(ZonedDateTime.parse((CharSequence) pullRequest.getUpdatedAt()).toInstant());
        boolean isDraft = pullRequest.isDraft();
        String prUrl = (String) pullRequest.getUrl();
        PullRequestState prState = pullRequest.getState();
        MergeableState mergingState = pullRequest.getMergeable();
        // Whether the viewer authored the pull request; it is passed into every review state
        // conversion below.
        boolean canClose = pullRequest.getViewerDidAuthor();
        PullRequest.Author author = pullRequest.getAuthor();

        // A null author leaves prAuthorRef null, and with it authorIdentity further down.
        PullRequestAuthor prAuthorRef = author != null ? author.getPullRequestAuthor() : null;
        String targetBranch = pullRequest.getBaseRefName();
        String sourceBranch = pullRequest.getHeadRefName();
        String sourceRevision = (String) pullRequest.getHeadRefOid();
        String targetRevision = (String) pullRequest.getBaseRefOid();
        // The base repository is read without a null check, while a null head repository is
        // allowed and later leaves the source anchor without repository data unless an author
        // exists.
        PullRequestRepository fromRepositoryRef = pullRequest.getBaseRepository().getPullRequestRepository();
        PullRequest.HeadRepository headRepository = pullRequest.getHeadRepository();
        PullRequestRepository toRepositoryRef = headRepository != null ? headRepository.getPullRequestRepository() : null;
        PullRequest.Assignees assignees = pullRequest.getAssignees();
        PullRequest.ReviewRequests reviewRequests = pullRequest.getReviewRequests();
        PullRequest.Reviews reviews = pullRequest.getReviews();
        PullRequestRepository prRepository = pullRequest.getRepository().getPullRequestRepository();
        GitHubRepositoryRef repoRef;
        try {
            // An IOException while building the clone URLs drops the whole pull request by
            // returning null.
            repoRef = new GitHubRepositoryRef(new RepoSettings(prRepository.getOwner().getLogin(), prRepository.getName()), CloneUrls.create((String) prRepository.getUrl(), (String) prRepository.getSshUrl()));
        } catch (IOException e) {
            return null;
        }
        prId = new PullRequestId(repoRef.repository, prNumber);

        // A null review maps to null, which the collected set can hold; Lists.removeNulls is then
        // applied to that set.
        Set reviewStates = reviews.getNodes().stream().map(review -> {
            if (review == null) {
                return null;
            }
            return ReviewStates.from(review.getState().toString(), canClose, review.getViewerDidAuthor());
        }).collect(Collectors.toSet());
        Lists.removeNulls(reviewStates);

        AuthorIdentity authorIdentity = prAuthorRef != null ? new AuthorIdentity(prAuthorRef.getOnNode().getId(), prAuthorRef.getLogin(), null) : null;

        TargetRef targetRef;
        try {
            // The target anchor is built from the base branch name, base revision and base
            // repository; an invalid revision throws IOException inside createAnchor and the
            // method returns null.
            targetRef = (TargetRef) createAnchor(targetBranch, targetRevision, fromRepositoryRef, authorIdentity,
                    (repo, account, head, base, commit) -> new TargetRef(Checks.notNull(repo), account, base, base, new CommitAnchor(commit)),
                    objectIdFactory);
        } catch (IOException e) {
            return null;
        }
        if (targetRef == null) {
            log.warn("Ignoring pull request #" + prNumber + " because target-anchor is invalid");
            return null;
        }

        SourceRef sourceRef;
        try {
            // The source anchor uses the head branch name, head revision and the possibly null
            // head repository.
            sourceRef = (SourceRef) createAnchor(sourceBranch, sourceRevision, toRepositoryRef, authorIdentity,
                    (repo, account, head, base, commit) -> new SourceRef(repo, account, base, base, new CommitAnchor(commit)),
                    objectIdFactory);
        } catch (IOException e) {
            return null;
        }
        if (sourceRef == null) {
            log.warn("Ignoring pull request #" + prNumber + " because source-anchor is invalid");
            return null;
        }

        boolean isOpen = prState == PullRequestState.OPEN;
        // Any mergeable value other than MERGEABLE, including conflicting or unknown ones, gives
        // false.
        boolean isMergeable = mergingState == MergeableState.MERGEABLE;

        PullRequestStatus state;
        // A null state throws NullPointerException; OPEN, CLOSED and MERGED map to their statuses,
        // UNKNOWN__ maps to unknown__, and any other value throws IllegalArgumentException.
        if (Objects.requireNonNull(prState) == PullRequestState.OPEN) {
            state = PullRequestStatus.open;
        } else if (prState == PullRequestState.CLOSED) {
            state = PullRequestStatus.closed;
        } else if (prState == PullRequestState.MERGED) {
            state = PullRequestStatus.merged;
        } else {
            if (prState != PullRequestState.UNKNOWN__) {
                throw new IllegalArgumentException();
            }
            state = PullRequestStatus.unknown__;
        }

        // Each assignee node is mapped through its user with toAuthor; duplicates collapse because
        // the result is a set.
        Set<AuthorIdentity> pullRequestAssignees = assignees.getNodes().stream().map((n) -> toAuthor(n.getUser())).collect(Collectors.toSet());

        // Reviewer requests whose node, requested reviewer or user is null are logged with the
        // pull request number and dropped, so the set holds only user reviewers.
        Set<AuthorIdentity> pullRequestReviewers = reviewRequests.getNodes().stream()
                .map(n -> {
                    if (n == null) {
                        log.warn("Pull request #" + prNumber + " bn is null.");
                        return null;
                    }
                    PullRequest.RequestedReviewer r = n.getRequestedReviewer();
                    if (r == null) {
                        log.warn("Pull request #" + prNumber + " reviewer is null.");
                        return null;
                    }
                    User u = r.getUser();
                    if (u == null) {
                        log.warn("Pull request #" + prNumber + " user is null.");
                        return null;
                    }
                    AuthorIdentity reviewer = toAuthor(u);
                    return reviewer;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        return new GitHubPullRequest(
                prId,
                nodeId,
                targetRef,
                sourceRef,
                commitDate,
                authorIdentity,
                prTitle,
                prDescription,
                isDraft,
                isOpen,
                isMergeable,
                prUrl,
                pullRequestAssignees,
                pullRequestReviewers,
                reviewStates,
                state
           );
    }

    /**
     * Branch and commit are parsed first, so an invalid commit id throws IOException before any
     * repository work is done.
     */
    private static HostedRepo createAnchor(String branchName, String commitId, @Nullable PullRequestRepository repositoryRef, @Nullable AuthorIdentity author, PullRequestFactory creator, @NotNull ObjectIdFactory objectIdFactory) throws IOException {
        Branch branch = Branch.fromName(branchName);
        ObjectId commit = parseRevision(commitId, objectIdFactory);
        RepoSettings repo = null;
        CloneUrls account = null;
        // With a repository ref, settings and clone URLs come from it; without one but with an
        // author, settings are built from the author's fields and no clone URLs; with neither,
        // both stay null.
        if (repositoryRef != null) {
            GitHubRepositoryRef repoRef = new GitHubRepositoryRef(new RepoSettings(repositoryRef.getOwner().getLogin(), repositoryRef.getName()), CloneUrls.create((String) repositoryRef.getUrl(), (String) repositoryRef.getSshUrl()));
            repo = repoRef.repository;
            account = repoRef.account;
        } else if (author != null) {
            repo = new RepoSettings(author.getName(), author.getAccount());
        }
        // The same branch is passed for both branch arguments of the creator.
        return creator.create(repo, account, branch, branch, commit);
    }

    /**
     * Parsing is strict; an InvalidObjectIdException is rewrapped as IOException so callers handle
     * one checked exception type.
     */
    private static ObjectId parseRevision(String revText, @NotNull ObjectIdFactory objectIdFactory) throws IOException {
        try {
            return objectIdFactory.fromStringStrict(revText);
        } catch (InvalidObjectIdException e) {
            throw new IOException(e);
        }
    }

    /**
     * Never returns null; only the parent and default branch are optional in the result.
     */
    static RepositoryInfo toRepository(@NotNull RepositoryResult repositoryResult, @NotNull UrlScheme urlScheme) {
        String cloneUrl = (String) repositoryResult.getUrl();
        String cloneSshUrl = (String) repositoryResult.getSshUrl();
        RepositoryResult.Parent parentResult = repositoryResult.getParent();
        RepoSettings parent = null;
        if (parentResult != null) {
            parent = new RepoSettings(parentResult.getOwner().getLogin(), parentResult.getName());
        }
        // The SSH address is parsed only for UrlScheme.SSH, and every other scheme uses the HTTPS
        // URL.
        Location location = urlScheme == UrlScheme.SSH ? Location.parse(cloneSshUrl) : Location.parse(cloneUrl);

        RepositoryResult.DefaultBranchRef defaultBranchRef = repositoryResult.getDefaultBranchRef();
        // A repository without a default branch ref yields a null default branch.
        Branch defaultBranch = defaultBranchRef != null ? Branch.fromName(defaultBranchRef.getName()) : null;
        return new RepositoryInfo(
                new RepoSettings(repositoryResult.getOwner().getLogin(), repositoryResult.getName()),
                repositoryResult.getId(),
                repositoryResult.getOwner().getLogin(),
                location,
                parent,
                defaultBranch,
                repositoryResult.getHasIssuesEnabled()
        );
    }

    /**
     * The third identity argument is always null here, as in the other places this class builds an
     * AuthorIdentity.
     */
    private static @NotNull AuthorIdentity toAuthor(@NotNull User user) {
        AuthorIdentity author = new AuthorIdentity(user.getId(), user.getLogin(), null);
        return author;
    }

    /**
     * Returns null when the comment has no author; otherwise the comment's node id and numeric
     * database id are both kept.
     */
    static @Nullable IssueCommentData toIssueComment(IssueComment comment, RepoSettings repo, GitHubPullRequest pullRequest, Function commitGetter) {
        Object cid = comment.getDatabaseId();
        // A Long database id is used as is, and any other value is cast to Integer and widened, so
        // 42 as an Integer becomes 42L; a value of another type fails the cast.
        long id = cid instanceof Long ? (Long) cid : Long.valueOf((Integer) cid);

        // The commit getter runs before the author check, so its cast happens even for comments
        // that are then dropped.
        ObjectId commitId = (ObjectId) commitGetter.apply(pullRequest);
        Date commitDate = Date.from(ZonedDateTime.parse((CharSequence) comment.getUpdatedAt()).toInstant());
        com.miratra.norterex.graphql.github.fragment.IssueComment.Author authorResult = comment.getAuthor();
        if (authorResult == null)
            return null;

        Author a = authorResult.getAuthor();
        AuthorIdentity author = new AuthorIdentity(a.getOnNode().getId(), a.getLogin(), null);
        return new IssueCommentData(repo, comment.getId(), id, commitId, commitDate, author, comment.getBody(), pullRequest);
    }

    static @Nullable ReviewCommentData toReviewComment(PullRequestReviewComment comment, RepoSettings repo, GitHubPullRequest pullRequest, Function commitGetter) {
        Object databaseId = comment.getDatabaseId();
        // Same database id handling as toIssueComment: a Long is used directly and an Integer is
        // widened.
        long id = databaseId instanceof Long ? (Long) databaseId : Long.valueOf((Integer) databaseId);

        ObjectId commitId = (ObjectId) commitGetter.apply(pullRequest);
        Date commitDate = Date.from(ZonedDateTime.parse((CharSequence) comment.getUpdatedAt()).toInstant());
        PullRequestReviewComment.Author authorResult = comment.getAuthor();
        if (authorResult == null)
            return null;

        Author a = authorResult.getAuthor();
        AuthorIdentity author = new AuthorIdentity(a.getOnNode().getId(), a.getLogin(), null);

        String fileName = comment.getPath();
        Integer aPosition = comment.getPosition();
        // A comment without a position cannot be placed in the file, so the method returns null
        // just as it does for a missing author.
        if (aPosition == null)
            return null;

        int atLine = aPosition;
        // The position becomes the line number, and the third argument is always false.
        CodeLocation location = CodeLocation.create(ContextRef.parse(fileName), atLine, false);
        // A pending review id is stored only when the comment state is PENDING; every other state
        // leaves it null.
        String pendingReviewId = comment.getState().equals(PullRequestReviewCommentState.PENDING) ? comment.getPullRequestReview().getId() : null;

        return new ReviewCommentData(repo, comment.getId(), id, commitId, commitDate, author, location, comment.getBody(), pendingReviewId, pullRequest);
    }

    /**
     * Maps a null node to null and otherwise copies id, number, title and state.
     */
    static @Nullable IssueNodeData toIssueNode(@Nullable IssueNode nodeResult) {
        return nodeResult == null ? null : new IssueNodeData(nodeResult.getId(), nodeResult.getNumber(), nodeResult.getTitle(), nodeResult.getState());
    }

    /**
     * Applies the getter only to a non-null provider and returns the token's text, or null when
     * the provider or token is missing.
     */
    private static @Nullable String extractValue(@Nullable ValueProvider valueProvider, Function valueGetter) {
        Token token = valueProvider != null ? (Token) valueGetter.apply(valueProvider) : null;
        return token != null ? token.text : null;
    }

    /**
     * True when the provider is null, the getter yields no token, or the token's flag is set; only
     * an unflagged token counts as present.
     */
    static boolean isMissing(@Nullable ValueProvider valueProvider, Function valueGetter) {
        Token token = valueProvider != null ? (Token) valueGetter.apply(valueProvider) : null;
        return token == null || token.flag;
    }

}
