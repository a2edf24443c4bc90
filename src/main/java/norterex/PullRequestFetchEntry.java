/*
 * Holds what a fetch needs for one pull request: its refs, its source commit and the local ref to
 * fetch into. The merge ref and target commit stay mutable and unset by the constructor.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

final class PullRequestFetchEntry {
    final RefreshAnchor pullRequest;
    final SourceRef source;
    final ObjectId sourceCommit;
    final TargetRef target;
    final Branch fetchRef;
    @Nullable
    Branch mergeFetchRef;
    ObjectId targetCommit;

    PullRequestFetchEntry(RefreshAnchor pullRequest, SourceRef source, ObjectId sourceCommit, TargetRef target, Branch fetchRef) {
        this.pullRequest = pullRequest;
        this.source = source;
        this.sourceCommit = sourceCommit;
        this.target = target;
        this.fetchRef = fetchRef;
    }
}
