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

    @NotNull
    public Collection<PullRequest> getPullRequests(boolean includeClosed) {
        if (includeClosed) {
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
            if (pullRequest.getKey().equals(key)) {
                return pullRequest;
            }
        }
        return null;
    }
}
