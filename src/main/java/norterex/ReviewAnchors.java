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
}
