/*
 * Builds the anchors that review markers point to, from two kinds of pull request objects. Each
 * method computes a review-prs URI and a name made of two branch names joined by an arrow. It
 * computes them once and returns an anonymous Anchor that only hands back those two strings.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The anchors that review markers of the log point to.
 */
public final class ReviewAnchors {
    private ReviewAnchors() {
    }

    @NotNull
    public static Anchor forPullRequest(@NotNull PullRequest pullRequest) {
        final String uri = "review-prs://" + pullRequest.getKey().getName();
        // The head branch comes first and the base branch second, joined by a right arrow
        // (U+2192).
        final String name = pullRequest.getHeadRef().getDisplayName() + " \u2192 " + pullRequest.getBaseRef().getDisplayName();
        return new Anchor() {
            @Override
            public String getUri() {
                return uri;
            }

            @Override
            public String getName() {
                return name;
            }
        };
    }

    @NotNull
    public static Anchor forPullRequest(@NotNull RefreshAnchor pullRequest) {
        final String uri = "review-prs://" + pullRequest.getRef().getBranch().getShortName() + "/" + pullRequest.getNumber();
        // The name starts with the repository info's branch and ends with the ref's branch, the
        // same branch that appears in the URI.
        final String name = pullRequest.getRepositoryInfo().getBranch().getShortName() + " \u2192 " + pullRequest.getRef().getBranch().getShortName();
        return new Anchor() {
            @Override
            public String getUri() {
                return uri;
            }

            @Override
            public String getName() {
                return name;
            }
        };
    }
}
