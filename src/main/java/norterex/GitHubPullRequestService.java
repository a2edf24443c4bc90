/*
 * Wraps a GitHub GraphQL client for one repository to read, create, approve and merge pull
 * requests, manage their comments and reviews, and search open pull requests. The client is taken
 * from the session once, in the constructor, and the id factory is handed on to each call that
 * builds pull request objects. Most pull request calls pass the API answer through a RefConsumer,
 * and unwrapResponse turns a missing object into an IOException. forRepository gives a sibling
 * service for another repository that shares the session and id factory, and pageSize is read once
 * per class load and used by every search.
 */
package norterex;

import com.miratra.norterex.graphql.github.type.PullRequestMergeMethod;
import com.miratra.norterex.graphql.github.type.PullRequestReviewEvent;
import com.miratra.norterex.graphql.github.type.PullRequestReviewState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitHubPullRequestService
{
    private final RepoSettings repository;
    private final ConnectionContext session;
    private final GitHubGraphQlService api;
    @NotNull private final ObjectIdFactory idFactory;
    private static final Integer pageSize;
    /**
     * Lets createPullRequest open a pull request in a fork whose repository name differs from this
     * repository's name.
     */
    private static final com.miratra.q.core.prop.BooleanProp allowDifferentUpstreamName = new AllowDifferentUpstreamNameProp();

    static
    {
        // Integer.MAX_VALUE means no page size was configured
        final int configuredPageSize = LicenseSettings.getInt("github.pullRequestPageSize", 1, Integer.MAX_VALUE, Integer.MAX_VALUE);
        // getInt is bounded to 1..Integer.MAX_VALUE and defaults to Integer.MAX_VALUE, so an unset
        // value and an explicit MAX_VALUE both become null here; for example, 50 stays 50. A null
        // pageSize is passed unchanged to listPullRequests.
        pageSize = configuredPageSize != Integer.MAX_VALUE ? Integer.valueOf(configuredPageSize) : null;
    }

    public GitHubPullRequestService(
            @NotNull RepoSettings repository,
            @NotNull ConnectionContext session,
            @NotNull ObjectIdFactory idFactory)
    {
        this.repository = repository;
        this.session = session;
        api = session.getService();
        this.idFactory = idFactory;
    }

    @NotNull
    public RepoSettings getRepository()
    {
        return repository;
    }

    @NotNull
    public ConnectionContext getSession()
    {
        return session;
    }

    public GitHubPullRequestService forRepository(@NotNull RepoSettings repository)
    {
        // The new service gets the API client again from the same session.
        return new GitHubPullRequestService(repository, session, idFactory);
    }

    public Object execute(RetryCounter stats, @NotNull RequestBuilder builder) throws IOException
    {
        PullRequestContext ctx = new PullRequestContextImpl(this, stats);
        // The builder receives a context that bundles this service with the caller's retry
        // counter; the object built from it does the work when apply is called, and its result is
        // returned untyped.
        return builder.build(ctx).apply();
    }

    public RepositoryInfo fetchRepositoryInfo() throws IOException
    {
        UrlScheme scheme = session.getSettings();
        // Uses the URL scheme from the session's settings; createPullRequest asks for HTTPS
        // instead.
        return fetchRepositoryInfo(scheme);
    }

    public RepositoryInfo fetchRepositoryInfo(@NotNull UrlScheme scheme) throws IOException
    {
        return fetchRepositoryInfo(repository, scheme);
    }

    public void verifyCommitExists(@NotNull String commitSha) throws IOException
    {
        // Fails unless the node id the API returns for the SHA is the SHA itself.
        Assertions.assertTrue(api.checkNode(commitSha).equals(commitSha));
    }

    public GitHubPullRequest getPullRequest(@NotNull String id) throws IOException
    {
        final RefConsumer result = new RefConsumer();
        result.accept(api.readPullRequest(id, 100, idFactory));
        return (GitHubPullRequest) unwrapResponse(result);
    }

    @NotNull
    public GitHubPullRequest createPullRequest(@NotNull RepoSettings targetRepo, @NotNull String title, @NotNull String headBranch, @NotNull String baseBranch, @Nullable String description, boolean draft) throws IOException
    {
        final String head;
        // Head naming: in the same repository it is the bare branch, and across forks it is
        // "owner:branch", e.g. owner "dev" and branch "fix" give "dev:fix". Forks with a different
        // name are allowed only when allowDifferentUpstreamName is set.
        if (repository.equals(targetRepo))
        {
            head = headBranch;
        }
        else if (targetRepo.getName().equals(repository.getName()) || allowDifferentUpstreamName.getValue())
        {
            head = repository.getOwner() + ":" + headBranch;
        }
        else
        {
            throw new IOException("Can't create pull request to a different fork with a different repository name.");
        }
        // The pull request is created under the owner and name that the API reports for the
        // target, not the ones in targetRepo.
        final RepositoryInfo repositoryInfo = fetchRepositoryInfo(targetRepo, UrlScheme.HTTPS);
        final RefConsumer result = new RefConsumer();
        result.accept(api.createPullRequest(repositoryInfo.getRepository().getOwner(), repositoryInfo.getRepository().getName(), head, baseBranch, title, description, draft, 100, idFactory));
        return (GitHubPullRequest) unwrapResponse(result);
    }

    @NotNull
    public GitHubPullRequest approve(@NotNull final GitHubPullRequest pr) throws IOException
    {
        String pullRequestId = pr.getId();
        RefConsumer result = new RefConsumer();
        // The head commit's SHA is sent with the APPROVE event, so the approval refers to that
        // commit.
        result.accept(api.approvePullRequest(pullRequestId, String.valueOf(pr.getHeadRef().getObject().getSha()), PullRequestReviewEvent.APPROVE, 100, idFactory));
        return (GitHubPullRequest) unwrapResponse(result);
    }

    @NotNull
    public GitHubPullRequest merge(@NotNull GitHubPullRequest pr, @Nullable String titleAndBody, @NotNull MergeMethod type) throws IOException
    {
        // Precondition: the pull request must belong to this service's repository.
        Assertions.assertTrue(pr.getRepositoryRef().get().equals(repository));

        // A null message gives a null title and body, so both are passed to the merge call as
        // null.
        final ReadResult mergeInfo = parseTitleAndBody(titleAndBody);
        String id = pr.getId();

        RefConsumer result = new RefConsumer();
        PullRequestMergeMethod method = switch (type)
        {
            case merge -> PullRequestMergeMethod.MERGE;
            case squash -> PullRequestMergeMethod.SQUASH;
            case rebase -> PullRequestMergeMethod.REBASE;
        };

        result.accept(api.mergePullRequest(id, method, (String) mergeInfo.first, (String) mergeInfo.second, 100, idFactory));
        GitHubPullRequest mergedPullRequest = (GitHubPullRequest) unwrapResponse(result);
        // A successful call is not enough: any state other than merged afterwards is reported as
        // an IOException.
        if (mergedPullRequest.getState() != PullRequestStatus.merged)
        {
          throw new IOException("Pull request could not be merged");
        }

        return mergedPullRequest;
    }

    @NotNull
    public GitHubPullRequest reloadPullRequest(@NotNull GitHubPullRequest pr) throws IOException
    {
        String id = pr.getId();
        return (GitHubPullRequest) unwrapResponse(new RefConsumer(api.closePullRequest(id, 100, idFactory)));
    }

    public LineComment addComment(@NotNull String text, @NotNull GitHubPullRequest pr) throws IOException
    {
        RefConsumer result = new RefConsumer();
        result.accept(api.readPullRequestReviewComment(repository, pr, text));
        return (LineComment) unwrapResponse(result);
    }

    @NotNull
    public List addComments(@NotNull Collection prs, @NotNull Function converter, @Nullable Integer firstPageSize, @Nullable Integer retriesLimit)
    {
        // An empty input returns at once and sends no request.
        if (prs.isEmpty())
        {
            return Collections.emptyList();
        }

        final List ids = new ArrayList();
        final Map id2Pr = new HashMap();
        // ids keeps the input order including duplicates, while id2Pr keeps only the last pull
        // request for a repeated id.
        for (GitHubPullRequest pr : (Collection<GitHubPullRequest>) prs)
        {
            final String id = pr.getId();
            ids.add(id);
            id2Pr.put(id, pr);
        }

        // A null retriesLimit is turned into a counter by RetryCounter.fromNullable, and
        // firstPageSize is passed through unchanged.
        return api.listItems(repository, ids, id2Pr, converter, firstPageSize, RetryCounter.fromNullable(retriesLimit));
    }

    @NotNull
    @SneakyThrows(IOException.class)
    public ThreadComment addThread(@NotNull GitHubPullRequest pullRequest, @NotNull String comment)
    {
        final String prId = pullRequest.getId();
        final RefConsumer result = new RefConsumer();
        result.accept(api.addPullRequestIssueComment(repository, pullRequest, prId, comment));
        // Unlike the pull request calls, the answer is read with result() rather than
        // unwrapResponse, so no "No object received" check happens here.
        return (ThreadComment) result.result();
    }

    @NotNull
    @SneakyThrows(IOException.class)
    public LineComment addLineComment(@NotNull GitHubPullRequest pullRequest, @NotNull ContextRef location, @NotNull Integer line, @NotNull String body)
    {
        final String prId = pullRequest.getId();
        final RefConsumer result = new RefConsumer();
        result.accept(api.addPullRequestReviewComment(repository, pullRequest, prId, location.getPath(), line, body));
        return (LineComment) result.result();
    }

    @NotNull
    @SneakyThrows(IOException.class)
    public Comment updateComment(@NotNull Comment comment, @NotNull String newBody)
    {
        final String id = comment.getId();
        // The comment's runtime type picks the REST-style endpoint; any other Comment subtype
        // raises GitRuntimeException.
        if (comment instanceof LineComment)
        {
            return api.updatePullRequestReviewComment(repository, comment, id, newBody);
        }
        else if (comment instanceof ThreadComment)
        {
            return api.updateIssueComment(repository, comment, id, newBody);
        }
        else
        {
            throw new GitRuntimeException();
        }
    }

    @SneakyThrows(IOException.class)
    public void deleteComment(@NotNull Comment comment)
    {
        final String id = comment.getId();
        // Uses the same type dispatch as updateComment: line comments are deleted as review
        // comments, thread comments as issue comments, and anything else throws.
        if (comment instanceof LineComment)
        {
            api.deletePullRequestReviewComment(id);
        }
        else if (comment instanceof ThreadComment)
        {
            api.deleteIssueComment(id);
        }
        else
        {
            throw new GitRuntimeException();
        }
    }

    public void publishReview(@NotNull String body) throws IOException
    {
        PullRequestReviewState review = api.submitPullRequestReview(PullRequestReviewEvent.COMMENT, body);
        // Any review state other than COMMENTED, including null, is reported as a failure, and the
        // message includes the body.
        if (review != PullRequestReviewState.COMMENTED)
        {
            throw new IOException("Could not publish review '" + body + "'");
        }
    }

    @SneakyThrows(IOException.class)
    AuthorIdentity getUser()
    {
        return api.getViewer();
    }

    @SneakyThrows(IOException.class)
    public ApiPair searchOpenPullRequests(@Nullable final QueryStringFactory queryStringFactory, @NotNull final RetryCounter retryCounter, boolean withForks)
    {
        RepositoryInfo repositoryInfo = fetchRepositoryInfo();
        // Forks are searched only on request; example filter: "is:pr is:open repo:up/proj
        // repo:me/proj".
        RepoSettings fork = withForks ? repositoryInfo.getFork() : null;
        RepoSettings upstreamRepo = repositoryInfo.getRepository();
        final StringBuilder initialFilter = new StringBuilder();
        initialFilter.append("is:pr is:open");
        initialFilter.append(" repo:").append(upstreamRepo.getOwner()).append("/").append(upstreamRepo.getName());
        if (fork != null)
        {
            initialFilter.append(" repo:").append(fork.getOwner()).append("/").append(fork.getName());
        }
        final List searchFilters;
        if (queryStringFactory != null)
        {
            // The factory may expand the base filter into several queries, and each query is run
            // in turn.
            searchFilters = queryStringFactory.createQueryStrings(initialFilter.toString());
        }
        else
        {
            searchFilters = List.of(initialFilter.toString());
        }

        final List result = new ArrayList();
        final Set ids = new HashSet();
        for (String searchFilter : (List<String>) searchFilters)
        {
            // All queries share one retry counter and the configured pageSize.
            for (GitHubPullRequest pullRequest : api.listPullRequests(searchFilter, pageSize, retryCounter, idFactory))
            {
                String id = pullRequest.getId();
                // ids.add returns false for a pull request already found by an earlier query, so
                // the first occurrence wins and result order follows query order.
                if (ids.add(id))
                {
                    result.add(pullRequest);
                }
            }
        }

        // The exhausted flag tells the caller that retries ran out, so the list may be incomplete.
        return new ApiPair(new SiteResult(result, retryCounter.isExhausted()), repositoryInfo);
    }

    public void streamPullRequests(@NotNull RepoSettings repository, @NotNull Consumer converter, @Nullable CancelToken token) throws IOException
    {
        // Reads the repository given as the argument, not this service's repository, and feeds
        // each item to the consumer until the token cancels.
        api.readIssues(repository.getOwner(), repository.getName(), null, converter, token);
    }

    @SneakyThrows(IOException.class)
    final List listBranches()
    {
        // A fresh RepoSettings is built from just the owner and name of this repository.
        return api.listRepositoryCollaborators(new RepoSettings(repository.getOwner(), repository.getName()));
    }

    final List listCollaborators()
    {
        return api.listReviewers(new RepoSettings(repository.getOwner(), repository.getName()));
    }

    @NotNull
    private static Object unwrapResponse(RefConsumer holder) throws IOException
    {
        // A null value means the API returned no object, and it becomes an IOException so that
        // callers never get null.
        final Object response = holder.value();
        if (response != null)
        {
            return response;
        }
        else
        {
            throw new IOException("No object received");
        }
    }

    // The first line becomes the title, the trimmed rest the body.
    private static ReadResult parseTitleAndBody(@Nullable String titleAndBody)
    {
        if (titleAndBody == null)
        {
            return new ReadResult(null, null);
        }

        // "\r\n" must be replaced before "\r", otherwise each CRLF would become two newlines and
        // add an empty line.
        final String normalized = titleAndBody
                .replace("\r\n", "\n")
                .replace("\r", "\n");

        final int firstNlPos = normalized.indexOf("\n");
        if (firstNlPos < 0)
        {
            // A single line gives only a title, and the body is null.
            return new ReadResult(normalized, null);
        }
        else
        {
            // Example: "Fix\r\n\r\n  details \n" gives title "Fix" and body "details"; "Fix\n"
            // gives an empty, non-null body. The title itself is not trimmed.
            return new ReadResult(normalized.substring(0, firstNlPos), normalized.substring(firstNlPos + 1).trim());
        }
    }

    @SneakyThrows(IOException.class)
    private RepositoryInfo fetchRepositoryInfo(@NotNull RepoSettings repository, @NotNull UrlScheme scheme)
    {
        return api.getRepository(repository.getOwner(), repository.getName(), scheme);
    }
}
