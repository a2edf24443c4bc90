/*
 * Keeps a read-only snapshot of a repository's pull requests and answers queries on it by openness
 * and by key. create parses each review author record against all records, the identity, the refs
 * and the repository's ref map. It keeps only the records that yield a pull request. Filtering of
 * closed pull requests is redone on each query.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The review state of a repository: the pull requests that its branches take part in, with their comments.
 */
public final class ReviewThread {
    @NotNull
    private final List<PullRequest> pullRequests;

    public ReviewThread(@NotNull Collection<PullRequest> pullRequests) {
        this.pullRequests = Collections.unmodifiableList(new ArrayList<>(pullRequests));
    }

    /** The pull requests that the review records open (see {@link LocalPullRequest}), seen from the repository's refs. */
    @NotNull
    public static ReviewThread create(@NotNull Collection<ReviewAuthorRecord> records, @Nullable PersonIdent identity,
                                      @NotNull Collection<RefPair> refs, @NotNull Repository2 repository) {
        final List<PullRequest> pullRequests = new ArrayList<>();
        for (ReviewAuthorRecord record : records) {
            // The whole record collection goes with each record, so parsing sees the other records
            // too; records that parse to null are dropped.
            final LocalPullRequest pullRequest = LocalPullRequest.parse(record, records, identity, refs, repository.getRefMap());
            if (pullRequest != null) {
                pullRequests.add(pullRequest);
            }
        }
        return new ReviewThread(pullRequests);
    }

    @NotNull
    public Collection<PullRequest> getPullRequests(boolean includeClosed) {
        if (includeClosed) {
            // With includeClosed, the stored read-only list itself is returned; otherwise a new
            // list of the open ones is built on every call.
            return pullRequests;
        }
        final List<PullRequest> open = new ArrayList<>();
        for (PullRequest pullRequest : pullRequests) {
            if (!pullRequest.isClosed()) {
                open.add(pullRequest);
            }
        }
        return open;
    }

    @Nullable
    public PullRequest findPullRequest(@NotNull CommentLocation key, boolean includeClosed) {
        for (PullRequest pullRequest : getPullRequests(includeClosed)) {
            // The first match wins. null is returned when nothing matches, or when only closed
            // pull requests match and includeClosed is false.
            if (pullRequest.getKey().equals(key)) {
                return pullRequest;
            }
        }
        return null;
    }
}
