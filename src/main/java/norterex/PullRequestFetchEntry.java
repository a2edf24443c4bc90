package norterex;

import org.jetbrains.annotations.Nullable;

final class PullRequestFetchEntry {
    final RefreshAnchor pullRequest;
    final SourceRef pullRequestInfo;
    final ObjectId sourceCommit;
    final TargetRef anchor;
    final Branch fetchRef;
    @Nullable
    Branch mergeFetchRef;
    ObjectId targetCommit;

    PullRequestFetchEntry(RefreshAnchor pullRequest, SourceRef pullRequestInfo, ObjectId sourceCommit, TargetRef anchor, Branch fetchRef) {
        this.pullRequest = pullRequest;
        this.pullRequestInfo = pullRequestInfo;
        this.sourceCommit = sourceCommit;
        this.anchor = anchor;
        this.fetchRef = fetchRef;
    }
}
