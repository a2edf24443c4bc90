/*
 * Talks to GitHub's GraphQL API through one Apollo client, built in the constructor over OkHttp
 * with the given TLS, proxy and token settings. Each public method builds an operation text from
 * shared fragment strings and passes it through query or mutate, which wrap it in the untyped
 * Operation so the answer comes back as nested JSON maps. It then walks those maps with object and
 * nodes and converts them with the fragment classes' fromJson. Every public method calls run,
 * which executes the work on the calling thread and completes the continuation with the value or
 * the failure. Paged listings hand over a Page, whose endCursor goes back in as after to fetch the
 * next page.
 */
package com.miratra.norterex.graphql.github;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.ApolloClient;
import com.apollographql.apollo.api.Adapter;
import com.apollographql.apollo.api.Adapters;
import com.apollographql.apollo.api.ApolloResponse;
import com.apollographql.apollo.api.CompiledField;
import com.apollographql.apollo.api.CustomScalarAdapters;
import com.apollographql.apollo.api.Error;
import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.ObjectType;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.json.JsonReader;
import com.apollographql.apollo.api.json.JsonWriter;
import com.apollographql.apollo.network.OkHttpExtensionsKt;
import com.miratra.norterex.graphql.github.fragment.IssueComment;
import com.miratra.norterex.graphql.github.fragment.PullRequest;
import com.miratra.norterex.graphql.github.fragment.PullRequestReviewComment;
import com.miratra.norterex.graphql.github.fragment.RepositoryResult;
import com.miratra.norterex.graphql.github.fragment.User;
import com.miratra.norterex.graphql.github.type.PullRequestMergeMethod;
import com.miratra.norterex.graphql.github.type.PullRequestReviewEvent;
import com.miratra.norterex.graphql.github.type.PullRequestReviewState;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the GitHub GraphQL queries and mutations of the client; each call hands its result to the given continuation.
 */
public final class SgGitHubClient {
    /**
     * Fragment texts are appended after the operation that spreads them, because GraphQL needs
     * every spread fragment defined in the same document.
     */
    private static final String USER = "fragment User on User { id login }\n";
    private static final String REPOSITORY_RESULT = "fragment RepositoryResult on Repository { id name owner { login } url sshUrl hasIssuesEnabled " +
                                                    "parent { name owner { login } } defaultBranchRef { name } }\n";
    /**
     * The list sizes in this fragment use $max, so every operation that appends it must declare
     * $max: Int! and pass a max variable.
     */
    private static final String PULL_REQUEST = "fragment PullRequestRepository on Repository { owner { login } name url sshUrl }\n" +
                                               "fragment PullRequest on PullRequest { id number title body updatedAt isDraft url state mergeable viewerDidAuthor " +
                                               "author { login ... on Node { id } } baseRefName headRefName headRefOid baseRefOid " +
                                               "baseRepository { ...PullRequestRepository } headRepository { ...PullRequestRepository } " +
                                               "repository { ...PullRequestRepository } assignees(first: $max) { nodes { id login } } " +
                                               "reviewRequests(first: $max) { nodes { requestedReviewer { ... on User { id login } } } } " +
                                               "reviews(first: $max) { nodes { state viewerDidAuthor } } }\n";
    private static final String ISSUE_COMMENT = "fragment IssueComment on IssueComment { id databaseId updatedAt body author { __typename login ... on Node { id } } }\n";
    private static final String REVIEW_COMMENT = "fragment PullRequestReviewComment on PullRequestReviewComment { id databaseId updatedAt body path position state " +
                                                 "pullRequestReview { id } author { login ... on Node { id } } }\n";

    /**
     * Spread only by listIssues.
     */
    private static final String ISSUE_NODE = "fragment IssueNode on Issue { id number title state }\n";
    /**
     * A selection rather than a fragment; it is spliced into a connection beside nodes, and Page
     * reads exactly these two fields.
     */
    private static final String PAGE_INFO = "pageInfo { hasNextPage endCursor }";

    private final ApolloClient apolloClient;
    /**
     * Receives one line per executed operation, holding its name and either done or the GraphQL
     * errors.
     */
    private final Function1<? super String, Unit> logger;

    public SgGitHubClient(@NotNull String apiUrl, @NotNull String hostName, @NotNull Function1<? super String, Unit> logger,
                          @Nullable String proxyHost, @Nullable Integer proxyPort, @Nullable String proxyType, @Nullable String token,
                          @NotNull ConnectionSpec connectionSpec, @NotNull SSLContext sslContext, @Nullable X509TrustManager trustManager,
                          @Nullable HostnameVerifier hostnameVerifier, @NotNull Executor executor) {
        this.logger = logger;
        // Only an API URL starting with http: also allows cleartext connections; otherwise OkHttp
        // may use just the given TLS spec, so a plain http URL could not be reached.
        final OkHttpClient.Builder http = new OkHttpClient.Builder().connectionSpecs(apiUrl.startsWith("http:") ? List.of(connectionSpec, ConnectionSpec.CLEARTEXT) : List.of(connectionSpec));
        // The context's socket factory is installed only together with a trust manager; without
        // one, OkHttp keeps its default TLS setup.
        if (trustManager != null) {
            http.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        }
        if (hostnameVerifier != null) {
            http.hostnameVerifier(hostnameVerifier);
        }
        // A null or blank host means a direct connection. A type starting with socks in any case
        // gives SOCKS and anything else, including null, gives HTTP; a missing port becomes 8080.
        // For example, type SOCKS5 without a port gives a SOCKS proxy on port 8080.
        if (proxyHost != null && !proxyHost.isBlank()) {
            final Proxy.Type type = proxyType != null && proxyType.toLowerCase().startsWith("socks") ? Proxy.Type.SOCKS : Proxy.Type.HTTP;
            http.proxy(new Proxy(type, new InetSocketAddress(proxyHost, proxyPort != null ? proxyPort : 8080)));
        }
        // The User-Agent carries the given host name, for example NorteRex (build-host).
        final ApolloClient.Builder builder = new ApolloClient.Builder().serverUrl(graphQlUrl(apiUrl))
            .addHttpHeader("User-Agent", "NorteRex (" + hostName + ")");
        // Without a token, requests are sent unauthenticated.
        if (token != null) {
            builder.addHttpHeader("Authorization", "bearer " + token);
        }
        // Apollo sends its requests through the OkHttp client configured above.
        this.apolloClient = OkHttpExtensionsKt.okHttpClient(builder, http.build()).build();
    }

    /** GitHub serves GraphQL at {@code /graphql} beside the REST API, on Enterprise at {@code /api/graphql}. */
    @NotNull
    private static String graphQlUrl(@NotNull String apiUrl) {
        // One trailing slash is dropped first. For example, host/api/v3/ becomes host/api/v3 and
        // then host/api/graphql, while host/ becomes host/graphql.
        final String url = apiUrl.endsWith("/") ? apiUrl.substring(0, apiUrl.length() - 1) : apiUrl;
        return url.endsWith("/v3") ? url.substring(0, url.length() - 3) + "/graphql" : url + "/graphql";
    }

    public void readViewer(@NotNull Continuation<? super User> continuation) {
        run(continuation, () -> User.fromJson(object(query("query Viewer { viewer { ...User } }\n" + USER, Map.of()), "viewer")));
    }

    public void getUserLogin(@NotNull Continuation<? super String> continuation) {
        // The login is cast without a check, so if the viewer has no login the result is null
        // rather than an error.
        run(continuation, () -> (String) object(query("query UserLogin { viewer { login } }", Map.of()), "viewer").get("login"));
    }

    public void getRepositoryInfo(@NotNull String owner, @NotNull String name, @NotNull Continuation<? super RepositoryResult> continuation) {
        run(continuation, () -> RepositoryResult.fromJson(object(query(
            "query RepositoryInfo($owner: String!, $name: String!) { repository(owner: $owner, name: $name) { ...RepositoryResult } }\n" + REPOSITORY_RESULT,
            Map.of("owner", owner, "name", name)), "repository")));
    }

    public void closePullRequest(@NotNull String pullRequestId, int maxItems, @NotNull Continuation<? super PullRequest> continuation) {
        // The pullRequest helper reads closePullRequest.pullRequest from the answer.
        run(continuation, () -> pullRequest(mutate(
            "mutation ClosePullRequest($id: ID!, $max: Int!) { closePullRequest(input: {pullRequestId: $id}) { pullRequest { ...PullRequest } } }\n" + PULL_REQUEST,
            Map.of("id", pullRequestId, "max", maxItems)), "closePullRequest"));
    }

    public void updateIssueComment(@NotNull String id, @NotNull String body, @NotNull Continuation<? super IssueComment> continuation) {
        run(continuation, () -> IssueComment.fromJson(object(object(mutate(
            "mutation UpdateIssueComment($id: ID!, $body: String!) { updateIssueComment(input: {id: $id, body: $body}) { issueComment { ...IssueComment } } }\n" + ISSUE_COMMENT,
            Map.of("id", id, "body", body)), "updateIssueComment"), "issueComment")));
    }

    public void updatePullRequestReviewComment(@NotNull String id, @NotNull String body, @NotNull Continuation<? super PullRequestReviewComment> continuation) {
        run(continuation, () -> PullRequestReviewComment.fromJson(object(object(mutate(
            "mutation UpdatePullRequestReviewComment($id: ID!, $body: String!) { updatePullRequestReviewComment(input: {pullRequestReviewCommentId: $id, body: $body}) " +
            "{ pullRequestReviewComment { ...PullRequestReviewComment } } }\n" + REVIEW_COMMENT,
            Map.of("id", id, "body", body)), "updatePullRequestReviewComment"), "pullRequestReviewComment")));
    }

    public void deleteIssueComment(@NotNull String id, @NotNull Continuation<Object> continuation) {
        // The raw data map of the mutation is handed over, because the caller receives only an
        // Object.
        run(continuation, () -> mutate("mutation DeleteIssueComment($id: ID!) { deleteIssueComment(input: {id: $id}) { clientMutationId } }", Map.of("id", id)));
    }

    public void deletePullRequestReviewComment(@NotNull String id, @NotNull Continuation<Object> continuation) {
        run(continuation, () -> mutate("mutation DeletePullRequestReviewComment($id: ID!) { deletePullRequestReviewComment(input: {id: $id}) { clientMutationId } }",
                                       Map.of("id", id)));
    }

    public void createPullRequest(@NotNull String owner, @NotNull String repository, @NotNull String sourceBranch, @NotNull String targetBranch,
                                  @Nullable String title, @Nullable String body, boolean draft, int maxItems, @NotNull Continuation<? super PullRequest> continuation) {
        run(continuation, () -> {
            // The mutation needs the repository's node id, so a first query turns owner and name
            // into it; a failure in either request fails the continuation.
            final Object repositoryId = object(query("query RepositoryId($owner: String!, $name: String!) { repository(owner: $owner, name: $name) { id } }",
                                                     Map.of("owner", owner, "name", repository)), "repository").get("id");
            // Map.of rejects null values: a missing repository id throws here and run hands that
            // over as a failure, and the nullable body is added afterwards with put. A null title
            // falls back to the source branch name, so branch feature-x gets the title feature-x.
            final Map<String, Object> variables = new LinkedHashMap<>(Map.of("repositoryId", repositoryId, "base", targetBranch, "head", sourceBranch,
                                                                              "title", title != null ? title : sourceBranch, "draft", draft, "max", maxItems));
            variables.put("body", body);
            return pullRequest(mutate(
                "mutation CreatePullRequest($repositoryId: ID!, $base: String!, $head: String!, $title: String!, $body: String, $draft: Boolean!, $max: Int!) " +
                "{ createPullRequest(input: {repositoryId: $repositoryId, baseRefName: $base, headRefName: $head, title: $title, body: $body, draft: $draft}) " +
                "{ pullRequest { ...PullRequest } } }\n" + PULL_REQUEST, variables), "createPullRequest");
        });
    }

    /** Hands over the GraphQL type name of the node with the given id, or {@code null} when there is none. */
    public void checkNode(@NotNull String id, @NotNull Continuation<? super String> continuation) {
        run(continuation, () -> {
            final Object node = query("query CheckNode($id: ID!) { node(id: $id) { __typename } }", Map.of("id", id)).get("node");
            // An id without a node comes back as JSON null rather than a map, and in that case
            // null is handed over instead of an error.
            return node instanceof Map<?, ?> m ? (String) m.get("__typename") : null;
        });
    }

    public void readPullRequest(@NotNull String id, int maxItems, @NotNull Continuation<? super PullRequest> continuation) {
        // maxItems bounds the assignees, review requests and reviews that the fragment fetches.
        run(continuation, () -> PullRequest.fromJson(object(query("query ReadPullRequest($id: ID!, $max: Int!) { node(id: $id) { ...PullRequest } }\n" + PULL_REQUEST,
                                                                  Map.of("id", id, "max", maxItems)), "node")));
    }

    public void approvePullRequest(@NotNull String pullRequestId, @NotNull String commitId, @NotNull PullRequestReviewEvent event, int maxItems,
                                   @NotNull Continuation<? super PullRequest> continuation) {
        // The enum event is sent as its Java constant name. The answer is walked through
        // addPullRequestReview, then pullRequestReview, then pullRequest.
        run(continuation, () -> PullRequest.fromJson(object(object(object(mutate(
            "mutation ApprovePullRequest($id: ID!, $commit: GitObjectID, $event: PullRequestReviewEvent!, $max: Int!) " +
            "{ addPullRequestReview(input: {pullRequestId: $id, commitOID: $commit, event: $event}) { pullRequestReview { pullRequest { ...PullRequest } } } }\n" + PULL_REQUEST,
            Map.of("id", pullRequestId, "commit", commitId, "event", event.name(), "max", maxItems)), "addPullRequestReview"), "pullRequestReview"), "pullRequest")));
    }

    public void mergePullRequest(@NotNull String pullRequestId, @NotNull PullRequestMergeMethod method, @Nullable String headline, @Nullable String body,
                                 int maxItems, @NotNull Continuation<? super PullRequest> continuation) {
        // A LinkedHashMap is used instead of Map.of because headline and body may be null, and
        // they are then sent as JSON null.
        final Map<String, Object> variables = new LinkedHashMap<>();
        variables.put("id", pullRequestId);
        variables.put("method", method.name());
        variables.put("body", body);
        variables.put("headline", headline);
        variables.put("max", maxItems);
        run(continuation, () -> pullRequest(mutate(
            "mutation MergePullRequest($id: ID!, $method: PullRequestMergeMethod!, $body: String, $headline: String, $max: Int!) " +
            "{ mergePullRequest(input: {pullRequestId: $id, mergeMethod: $method, commitBody: $body, commitHeadline: $headline}) { pullRequest { ...PullRequest } } }\n" +
            PULL_REQUEST, variables), "mergePullRequest"));
    }

    /** Starts a review thread on a line of the pull request with the given node id. */
    public void addPullRequestReviewComment(@NotNull String pullRequestId, @NotNull String path, int line, @NotNull String body,
                                            @NotNull Continuation<? super PullRequestReviewComment> continuation) {
        run(continuation, () -> {
            // GitHub creates the thread together with its first comment, so only comments(first:
            // 1) is requested.
            final Map<String, Object> thread = object(object(mutate(
                "mutation AddPullRequestReviewThread($id: ID!, $path: String!, $line: Int!, $body: String!) " +
                "{ addPullRequestReviewThread(input: {pullRequestId: $id, path: $path, line: $line, body: $body}) " +
                "{ thread { comments(first: 1) { nodes { ...PullRequestReviewComment } } } } }\n" + REVIEW_COMMENT,
                Map.of("id", pullRequestId, "path", path, "line", line, "body", body)), "addPullRequestReviewThread"), "thread");
            // nodes throws when the list is missing or empty, so an answer without the new comment
            // fails instead of handing over null.
            return PullRequestReviewComment.fromJson(nodes(object(thread, "comments")).getFirst());
        });
    }

    public void addPullRequestIssueComment(@NotNull String subjectId, @NotNull String body, @NotNull Continuation<? super IssueComment> continuation) {
        // The new comment is read from addComment, then commentEdge, then node.
        run(continuation, () -> IssueComment.fromJson(object(object(object(mutate(
            "mutation AddComment($id: ID!, $body: String!) { addComment(input: {subjectId: $id, body: $body}) { commentEdge { node { ...IssueComment } } } }\n" + ISSUE_COMMENT,
            Map.of("id", subjectId, "body", body)), "addComment"), "commentEdge"), "node")));
    }

    public void submitPullRequestReview(@NotNull PullRequestReviewEvent event, @NotNull String reviewId,
                                        @NotNull Continuation<? super PullRequestReviewState> continuation) {
        // String.valueOf turns a missing state into the text "null" before it is mapped to the
        // enum.
        run(continuation, () -> PullRequestReviewState.safeValueOf(String.valueOf(object(object(mutate(
            "mutation SubmitPullRequestReview($id: ID!, $event: PullRequestReviewEvent!) " +
            "{ submitPullRequestReview(input: {pullRequestReviewId: $id, event: $event}) { pullRequestReview { state } } }",
            Map.of("id", reviewId, "event", event.name())), "submitPullRequestReview"), "pullRequestReview").get("state"))));
    }

    public void readPullRequestLineComment(@NotNull String id, @NotNull Continuation<? super PullRequestReviewComment> continuation) {
        run(continuation, () -> PullRequestReviewComment.fromJson(object(query(
            "query ReadPullRequestReviewComment($id: ID!) { node(id: $id) { ...PullRequestReviewComment } }\n" + REVIEW_COMMENT, Map.of("id", id)), "node")));
    }

    public void readRepositoryCollaborators(@NotNull String owner, @NotNull String name, @NotNull Continuation<? super List<User>> continuation) {
        run(continuation, () -> {
            // Every page is fetched, 100 users per request, before the continuation completes, so
            // each page costs one blocking request.
            final List<User> users = new ArrayList<>();
            String after = null;
            do {
                // A new mutable map is built each round because after is null on the first round,
                // which Map.of would reject.
                final Map<String, Object> variables = new LinkedHashMap<>();
                variables.put("owner", owner);
                variables.put("name", name);
                variables.put("after", after);
                final Map<String, Object> collaborators = object(object(query(
                    "query RepositoryCollaborators($owner: String!, $name: String!, $after: String) { repository(owner: $owner, name: $name) " +
                    "{ collaborators(first: 100, after: $after) { nodes { ...User } pageInfo { hasNextPage endCursor } } } }\n" + USER,
                    variables), "repository"), "collaborators");
                // Users are appended in the order the server returns them, page after page.
                users.addAll(nodes(collaborators).stream().map(User::fromJson).collect(Collectors.toList()));
                final Map<String, Object> pageInfo = object(collaborators, "pageInfo");
                // The loop goes on only while hasNextPage is exactly TRUE and a cursor is given.
                // For example, pages of 100, 100 and 40 users take three requests and yield 240
                // users.
                after = Boolean.TRUE.equals(pageInfo.get("hasNextPage")) ? (String) pageInfo.get("endCursor") : null;
            } while (after != null);
            return users;
        });
    }

    /** One page of a connection: its nodes as plain JSON and where the next page starts. */
    public static final class Page {
        @NotNull
        public final List<Map<String, Object>> nodes;
        @Nullable
        public final String endCursor;
        public final boolean hasNextPage;

        Page(@NotNull Map<String, Object> connection) throws IOException {
            // A missing or non-list nodes value gives an empty page, unlike nodes(); pageInfo must
            // be present, or object throws IOException.
            this(connection.get("nodes") instanceof List<?> list ? (List<Map<String, Object>>) list : List.of(), object(connection, "pageInfo"));
        }

        private Page(@NotNull List<Map<String, Object>> nodes, @NotNull Map<String, Object> pageInfo) {
            this.nodes = nodes;
            // This is false unless the answer holds exactly Boolean.TRUE.
            this.hasNextPage = Boolean.TRUE.equals(pageInfo.get("hasNextPage"));
            this.endCursor = (String) pageInfo.get("endCursor");
        }
    }

    /** A page of the viewer's repositories; nodes are {@code RepositoryResult}s. */
    public void listViewerRepositories(boolean forks, boolean organizations, boolean privateRepositories, int first, @Nullable String after,
                                       @NotNull Continuation<? super Page> continuation) {
        // Affiliations and filters are spliced into the query text rather than passed as
        // variables. For example, forks=false and privateRepositories=false add ", isFork: false,
        // privacy: PUBLIC", while both true add nothing.
        final String affiliations = organizations ? "[OWNER, COLLABORATOR, ORGANIZATION_MEMBER]" : "[OWNER, COLLABORATOR]";
        final String filter = (forks ? "" : ", isFork: false") + (privateRepositories ? "" : ", privacy: PUBLIC");
        run(continuation, () -> new Page(object(object(query("query ViewerRepositories($first: Int!, $after: String) { viewer { repositories(first: $first, " +
            "after: $after, ownerAffiliations: " + affiliations + filter + ") { nodes { ...RepositoryResult } " + PAGE_INFO + " } } }\n" + REPOSITORY_RESULT,
            variables("first", first, "after", after)), "viewer"), "repositories")));
    }

    /** A page of the organizations of the viewer; nodes hold their {@code login}. */
    public void listViewerOrganizations(int first, @Nullable String after, @NotNull Continuation<? super Page> continuation) {
        // Only login is selected, so each node is a map with that one key.
        run(continuation, () -> new Page(object(object(query("query ViewerOrganizations($first: Int!, $after: String) { viewer { organizations(first: $first, " +
            "after: $after) { nodes { login } " + PAGE_INFO + " } } }", variables("first", first, "after", after)), "viewer"), "organizations")));
    }

    /** A page of the repositories of an organization; nodes are {@code RepositoryResult}s. */
    public void listOrganizationRepositories(@NotNull String login, int first, @Nullable String after, @NotNull Continuation<? super Page> continuation) {
        // variables() returns a mutable map holding first and after, so the extra keys can be
        // added before the call.
        final Map<String, Object> variables = variables("first", first, "after", after);
        variables.put("login", login);
        run(continuation, () -> new Page(object(object(query("query OrganizationRepositories($login: String!, $first: Int!, $after: String) { " +
            "organization(login: $login) { repositories(first: $first, after: $after) { nodes { ...RepositoryResult } " + PAGE_INFO + " } } }\n" +
            REPOSITORY_RESULT, variables), "organization"), "repositories")));
    }

    /** A page of the open issues of a repository, newest first; nodes are {@code IssueNode}s. */
    public void listIssues(@NotNull String owner, @NotNull String name, int first, @Nullable String after, @NotNull Continuation<? super Page> continuation) {
        final Map<String, Object> variables = variables("first", first, "after", after);
        variables.put("owner", owner);
        variables.put("name", name);
        // Only OPEN issues are listed, ordered by UPDATED_AT descending, so "newest" means the
        // most recently updated.
        run(continuation, () -> new Page(object(object(query("query Issues($owner: String!, $name: String!, $first: Int!, $after: String) { " +
            "repository(owner: $owner, name: $name) { issues(first: $first, after: $after, states: OPEN, orderBy: {field: UPDATED_AT, direction: DESC}) " +
            "{ nodes { ...IssueNode } " + PAGE_INFO + " } } }\n" + ISSUE_NODE, variables), "repository"), "issues")));
    }

    /** A page of the pull requests matching a search query; nodes are {@code PullRequest}s. */
    public void searchPullRequests(@NotNull String searchQuery, int first, @Nullable String after, @NotNull Continuation<? super Page> continuation) {
        // The page size is stored as max, because the PullRequest fragment's lists also use $max;
        // so first also bounds the assignees, review requests and reviews of each result.
        final Map<String, Object> variables = variables("max", first, "after", after);
        // is:pr is appended unless the text already contains it, so "author:me" becomes "author:me
        // is:pr"; a search of type ISSUE would otherwise also return issues.
        variables.put("query", searchQuery.contains("is:pr") ? searchQuery : searchQuery + " is:pr");
        // The search connection sits directly under search, with no node wrapper.
        run(continuation, () -> new Page(object(query("query SearchPullRequests($query: String!, $max: Int!, $after: String) { " +
            "search(query: $query, type: ISSUE, first: $max, after: $after) { nodes { ...PullRequest } " + PAGE_INFO + " } }\n" + PULL_REQUEST,
            variables), "search")));
    }

    /** A page of the comments of a pull request; nodes are {@code IssueComment}s. */
    public void listPullRequestComments(@NotNull String pullRequestId, int first, @Nullable String after, @NotNull Continuation<? super Page> continuation) {
        final Map<String, Object> variables = variables("first", first, "after", after);
        variables.put("id", pullRequestId);
        // Comments are selected through an inline fragment on PullRequest, so a node of another
        // type comes back without comments and object throws IOException.
        run(continuation, () -> new Page(object(object(query("query PullRequestComments($id: ID!, $first: Int!, $after: String) { node(id: $id) { " +
            "... on PullRequest { comments(first: $first, after: $after) { nodes { ...IssueComment } " + PAGE_INFO + " } } } }\n" + ISSUE_COMMENT,
            variables), "node"), "comments")));
    }

    /** A page of the review comments of a pull request, taken from its review threads; nodes are {@code PullRequestReviewComment}s. */
    public void listPullRequestReviewComments(@NotNull String pullRequestId, int first, @Nullable String after, @NotNull Continuation<? super Page> continuation) {
        // first and after page through review threads, not through comments.
        final Map<String, Object> variables = variables("first", first, "after", after);
        variables.put("id", pullRequestId);
        run(continuation, () -> {
            // Each thread contributes at most 100 comments.
            final Map<String, Object> threads = object(object(query("query PullRequestReviewComments($id: ID!, $first: Int!, $after: String) { node(id: $id) { " +
                "... on PullRequest { reviewThreads(first: $first, after: $after) { nodes { comments(first: 100) { nodes { ...PullRequestReviewComment } } } " +
                PAGE_INFO + " } } } }\n" + REVIEW_COMMENT, variables), "node"), "reviewThreads");
            final List<Map<String, Object>> comments = new ArrayList<>();
            // Comments are flattened in thread order, and the returned page keeps the threads'
            // pageInfo. The page can therefore hold more than first nodes: for example, 10 threads
            // with 3 comments each give 30 nodes.
            for (Map<String, Object> thread : new Page(threads).nodes) {
                // A thread whose comments.nodes is not a list adds nothing, while a missing
                // comments object throws.
                if (object(thread, "comments").get("nodes") instanceof List<?> list) {
                    comments.addAll((List<Map<String, Object>>) list);
                }
            }
            return new Page(comments, object(threads, "pageInfo"));
        });
    }

    @NotNull
    private static Map<String, Object> variables(@NotNull String firstKey, int first, @NotNull String afterKey, @Nullable String after) {
        // A LinkedHashMap accepts the null after that Map.of would reject, stays mutable for the
        // caller's extra keys, and keeps variables in insertion order when they are written.
        final Map<String, Object> variables = new LinkedHashMap<>();
        variables.put(firstKey, first);
        variables.put(afterKey, after);
        return variables;
    }

    /** Completes normally when the viewer can see the organization, else with an error. */
    public void checkOrganizationAccess(@NotNull String organization, @NotNull Continuation<Object> continuation) {
        // A GraphQL error and a null organization both fail the continuation; on success, the
        // organization map is handed over.
        run(continuation, () -> object(query("query CheckOrganization($login: String!) { organization(login: $login) { id } }", Map.of("login", organization)),
                                        "organization"));
    }

    /** Hands over the type of the account with the given login: {@code Organization} or {@code User}. */
    public void isOrganization(@NotNull String login, @NotNull Continuation<? super String> continuation) {
        // __typename names the GraphQL type of the owner, and a missing owner makes object throw.
        run(continuation, () -> (String) object(query("query AccountType($login: String!) { repositoryOwner(login: $login) { __typename } }",
                                                      Map.of("login", login)), "repositoryOwner").get("__typename"));
    }

    @NotNull
    private static PullRequest pullRequest(@NotNull Map<String, Object> data, @NotNull String mutation) throws IOException {
        // This serves the mutations whose payload holds the result directly as pullRequest.
        return PullRequest.fromJson(object(object(data, mutation), "pullRequest"));
    }

    @NotNull
    private static Map<String, Object> object(@NotNull Map<String, Object> json, @NotNull String key) throws IOException {
        // Any non-map value, including null or a list, throws an IOException naming the key. A
        // chain of object calls therefore fails at the first missing level: viewer being null
        // gives "GitHub answered without 'viewer'".
        if (json.get(key) instanceof Map<?, ?> map) {
            return (Map<String, Object>) map;
        }
        throw new IOException("GitHub answered without '" + key + "'");
    }

    @NotNull
    private static List<Map<String, Object>> nodes(@NotNull Map<String, Object> connection) throws IOException {
        // An empty list is an error here, unlike in Page.
        if (connection.get("nodes") instanceof List<?> nodes && !nodes.isEmpty()) {
            return (List<Map<String, Object>>) nodes;
        }
        throw new IOException("GitHub answered without nodes");
    }

    @NotNull
    private Map<String, Object> query(@NotNull String document, @NotNull Map<String, Object> variables) throws Exception {
        // Operation implements both Query and Mutation, so one class carries both kinds of call.
        return execute(apolloClient.query(new Operation(document, variables)));
    }

    @NotNull
    private Map<String, Object> mutate(@NotNull String document, @NotNull Map<String, Object> variables) throws Exception {
        return execute(apolloClient.mutation(new Operation(document, variables)));
    }

    @NotNull
    private Map<String, Object> execute(@NotNull ApolloCall<Operation.Data> call) throws Exception {
        // runBlocking runs Apollo's suspending execute and blocks the calling thread until the
        // response arrives; the raw Continuation cast bridges Java to the suspend function.
        final ApolloResponse<Operation.Data> response = (ApolloResponse<Operation.Data>) BuildersKt.runBlocking(
            EmptyCoroutineContext.INSTANCE, (scope, continuation) -> call.execute((Continuation) continuation));
        // The log line is written before any check, for example "Viewer done" or "Viewer failed:
        // [...]".
        logger.invoke(response.operation.name() + (response.hasErrors() ? " failed: " + response.errors : " done"));
        // A failure that Apollo stores in the response, instead of throwing, is rethrown
        // unchanged.
        if (response.exception != null) {
            throw response.exception;
        }
        // Any GraphQL error fails the call, even when partial data came back; the error messages
        // are joined one per line.
        if (response.data == null || response.hasErrors()) {
            final List<Error> errors = response.errors;
            throw new IOException(errors == null ? "GitHub answered without data"
                                                 : errors.stream().map(Error::getMessage).collect(Collectors.joining("\n")));
        }
        return response.data.json();
    }

    private static <T> void run(@NotNull Continuation<? super T> continuation, @NotNull Work<T> work) {
        // Kotlin's Result is an inline class, so a plain value passed to resumeWith counts as
        // success and only createFailure marks a failure.
        Object result;
        try {
            result = work.run();
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }
        continuation.resumeWith(result);
    }

    @FunctionalInterface
    private interface Work<T> {
        T run() throws Exception;
    }

    /** A GraphQL document with its variables whose answer is read as plain JSON. */
    private static final class Operation implements Query<Operation.Data>, Mutation<Operation.Data> {
        /**
         * One untyped root field named data serves queries and mutations alike.
         */
        private static final CompiledField ROOT = new CompiledField.Builder("data", new ObjectType.Builder("Query").build()).build();
        private static final Adapter<Data> ADAPTER = new Adapter<>() {
            @Override
            public Data fromJson(@NotNull JsonReader reader, @NotNull CustomScalarAdapters adapters) throws IOException {
                // AnyAdapter reads the data object into nested maps and lists; the cast expects
                // the top level to be a JSON object.
                return new Data((Map<String, Object>) Adapters.AnyAdapter.fromJson(reader, adapters));
            }

            @Override
            public void toJson(@NotNull JsonWriter writer, @NotNull CustomScalarAdapters adapters, Data value) throws IOException {
                Adapters.AnyAdapter.toJson(writer, adapters, value.json());
            }
        };

        /**
         * The full text, including the appended fragments, is sent as written.
         */
        private final String document;
        private final Map<String, Object> variables;

        Operation(@NotNull String document, @NotNull Map<String, Object> variables) {
            this.document = document;
            this.variables = variables;
        }

        @Override
        public String document() {
            return document;
        }

        @Override
        public String name() {
            // The text is split on whitespace, ( and {, and the second word is taken. For example,
            // "query RepositoryInfo($owner..." gives RepositoryInfo, and "query UserLogin {
            // viewer..." gives UserLogin. The limit of 3 leaves the rest unsplit, and fewer than
            // two words give Operation.
            final String[] words = document.split("[\\s({]+", 3);
            return words.length > 1 ? words[1] : "Operation";
        }

        @Override
        public String id() {
            // Derived from the document's hash code, so identical texts share an id.
            return Integer.toHexString(document.hashCode());
        }

        @Override
        public Adapter<Data> adapter() {
            return ADAPTER;
        }

        @Override
        public void serializeVariables(@NotNull JsonWriter writer, @NotNull CustomScalarAdapters adapters, boolean withDefaultValues) throws IOException {
            // Variables are written by name in map order; NullableAnyAdapter writes null values as
            // JSON null, so an optional after is sent explicitly as null.
            for (Map.Entry<String, Object> variable : variables.entrySet()) {
                writer.name(variable.getKey());
                Adapters.NullableAnyAdapter.toJson(writer, adapters, variable.getValue());
            }
        }

        @Override
        public CompiledField rootField() {
            return ROOT;
        }

        /**
         * Wraps the raw data object, so one type satisfies both Query.Data and Mutation.Data.
         */
        record Data(Map<String, Object> json) implements Query.Data, Mutation.Data {
        }
    }
}
