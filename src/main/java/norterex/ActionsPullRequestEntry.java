package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A GitHub pull request of the actions history, with the local refs it relates to and the current user's part in it.
 */
final class ActionsPullRequestEntry {
    @NotNull
    final PullRequestDirection direction;
    @NotNull
    final PullRequest2 pullRequest;
    @NotNull
    final RefPair head;
    @Nullable
    final Object sourceTree;
    @Nullable
    final RefPredicates targetRef;
    @Nullable
    final RefData baseRef;
    @Nullable
    final BaseBranchInfo baseInfo;
    final boolean assignee;
    @Nullable
    final ReviewState reviewState;

    ActionsPullRequestEntry(@NotNull PullRequestDirection direction, @NotNull PullRequest2 pullRequest, @NotNull RefPair head, @Nullable Object sourceTree,
                            @Nullable RefPredicates targetRef, @Nullable RefData baseRef, @Nullable BaseBranchInfo baseInfo, boolean assignee,
                            @Nullable ReviewState reviewState) {
        this.direction = direction;
        this.pullRequest = pullRequest;
        this.head = head;
        this.sourceTree = sourceTree;
        this.targetRef = targetRef;
        this.baseRef = baseRef;
        this.baseInfo = baseInfo;
        this.assignee = assignee;
        this.reviewState = reviewState;
    }
}
