/*
 * Combines a history entry (left) and a pull-request entry (right) into one snapshot and turns the
 * right side's pull requests into list entries for the current user. listRefs keeps only pull
 * requests whose base repository is their target or source, sorts each by the user's role, and
 * hands it to buildEntry or buildEntryFor. buildEntry picks a first direction from which branches
 * exist locally or remotely; buildEntryFor then settles the direction against the repository ids,
 * resolves the branch refs and looks up a summary in the left side's metadata by commit number.
 * Both builders require left and right to be set.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ActionsHistoryPair extends RefTreeSnapshot {
    @Nullable
    final HistoryCommitEntry left;
    @Nullable
    final ActionsRefEntry right;

    public ActionsHistoryPair(@Nullable HistoryCommitEntry left, @Nullable ActionsRefEntry right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public String toString() {
        // Shows both versions, such as "l3,r7", with "?" for a missing side.
        return "l" + (left != null ? left.getVersion() : "?")
                + ",r" + (right != null ? right.getVersion() : "?");
    }

    @Nullable @Override
    public RepoIdMap getRepoIds() {
        return left != null ? left.getTree() : null;
    }

    @NotNull @Override
    public List listRefs(@Nullable RefSnapshot refSnapshot) {
        if (refSnapshot == null)
            return List.of();
        // Collectors.toMap throws IllegalStateException when two refs share a key, so keys must be
        // unique in the ref snapshot.
        var tags = refSnapshot.getTags().stream().collect(Collectors.toMap(LocalRef::getKey, r -> r));
        var symbolicRefs = refSnapshot.getSymbolicRefs().stream().collect(Collectors.toMap(TagRef::getKey, r -> r));

        // Without a right side there are no pull requests to list, so the result is empty even
        // when refs were given.
        if (right == null)
            return List.of();
        AuthorIdentity currentUser = right.getAuthor();

        List list = new ArrayList<>();

        for (GitHubPullRequest pr : right.getPullRequests()) {
            var key = pr.getKey();
            Assertions.require(key);
            var repoId = pr.getBase().getSettings();
            boolean isTargetBranch = Objects.equals(pr.getTarget().getSettings(), repoId);
            boolean isSourceBranch = Objects.equals(pr.getSource().getSettings(), repoId);
            // Pull requests that do not touch the base repository on either side are skipped.
            if (!isTargetBranch && !isSourceBranch)
                continue;
            // Roles are checked in order reviewer, assignee, author, so a user who is both
            // reviewer and assignee gets the reviewer entry; the reviewer and assignee cases need
            // the target to be this repository.
            if (pr.getReviewers().contains(currentUser) && isTargetBranch) {
                // reviewer
                list.add(buildEntry(PullRequestListState.anchorRemoteProp.value(), tags, symbolicRefs, pr,
                        PullRequestListState.anchorAssignedProp.value(), repoId));
            } else if (pr.getAssignees().contains(currentUser) && isTargetBranch) {
                // assignee
                list.add(buildEntry(PullRequestListState.anchorRemoteProp.value(), tags, symbolicRefs, pr,
                        PullRequestListState.anchorReviewerProp.value(), repoId));
            } else if (isTargetBranch(currentUser, pr)) {
                // my pull request
                if (isSourceBranch)
                    list.add(buildEntryFor(tags, symbolicRefs, pr, PullRequestDirection.outgoing,
                        pr.getSource().getRefName(), repoId));
                else {
                    Assertions.require(isTargetBranch);
                    list.add(buildEntry(PullRequestListState.anchorRemoteProp.value(), tags, symbolicRefs, pr,
                            PullRequestListState.anchorAuthorProp.value(), repoId));
                }
            } else
            if (isTargetBranch)
                list.add(buildEntry(PullRequestListState.anchorRemoteProp.value(), tags, symbolicRefs, pr,
                        PullRequestListState.anchorOtherProp.value(), repoId));
        }
        return list;
    }

    @NotNull @Override
    public ActionsHistoryPair withValues(long metadata, @NotNull Map map) {
        return new ActionsHistoryPair(
                new HistoryCommitEntry(metadata, left != null ? left.location : null, left != null ? left.getTree() : null, map),
                right);
    }

    /**
     * Requires the right side; the version is that of the pull-request entry.
     */
    @Override public long getVersion() { return Assertions.require(right).getVersion(); }

    @Override public boolean isEmpty() { return right != null; }

    @Override public boolean hasData() { return left != null; }

    @NotNull @Override
    public RefMapping createMapping(@Nullable Location start, @Nullable Location end) {
        // Every mapping uses the commit, tree and blob type paths defined by the loader.
        return new RefMapping(start, end,
                ActionsHistoryLoader.commitType, ActionsHistoryLoader.treeType, ActionsHistoryLoader.blobType);
    }

    @Override
    public MappingResult createResult(@Nullable Location self, @Nullable RefSnapshot activeRefs) {
        return buildResult(left, right, self, activeRefs);
    }

    @Nullable @Override public Location getLocation() {
        return left != null ? left.getLocation() : null;
    }

    @NotNull
    private GitHubPullRequest buildEntry(boolean incoming, @NotNull Map tags, @NotNull Map symbolicRefs, @NotNull GitHubPullRequest pr, boolean assignee, @NotNull RepoSettings repositoryId) {
        Assertions.require(right);
        var commitBranch = pr.getSource().getRefName();
        PullRequestDirection direction;
        Branch refName;
        // outgoing if the source branch is known locally or, when allowed, as a remote branch
        if (tags.containsKey(commitBranch) || incoming && symbolicRefs.containsKey(Branch.qualify(right.getRemote(), commitBranch))) {
            direction = PullRequestDirection.outgoing;
            refName = commitBranch;
        } else {
            direction = PullRequestDirection.incoming;
            refName = pr.getTarget().getRefName();
        }
        return buildEntryFor(tags, symbolicRefs, pr, direction, refName, repositoryId);
    }

    @NotNull
    private GitHubPullRequest buildEntryFor(@NotNull Map tags, @NotNull Map symbolicRefs, @NotNull GitHubPullRequest pr, PullRequestDirection direction, Branch commitBranch, @NotNull RepoSettings repositoryId) {
        Assertions.require(commitBranch.getFullName());
        Assertions.require(left);
        Assertions.require(right);
        long fromId = pr.getCommitInfo().getNumber();
        // Metadata is keyed by the pull request's commit number; a value of any other type than
        // PullRequestSummary fails with ClassCastException.
        PullRequestSummary branchFrom = (PullRequestSummary) left.getMetadata().get(fromId);
        var treeRef = branchFrom != null ? new RefData(branchFrom.getName(), branchFrom.getTag()) : null;
        var toRefs = pr.getReviewers();
        // The assignee flag is true when the current author is among the reviewers.
        var assignee = toRefs.contains(right.getAuthor());

        var assigneeState = resolveState(right, pr);

        var toId = pr.getTarget().getSettings();
        var fromId1 = pr.getSource().getSettings();
        boolean isTarget = toId.equals(repositoryId);
        boolean isSource = Objects.equals(fromId1, repositoryId);
        // Direction is settled against the repository: target only gives incoming, source only
        // gives outgoing, both keeps the direction passed in, and neither throws with all three
        // ids.
        if (isTarget) {
            if (isSource)
                direction = direction;
            else
                direction = PullRequestDirection.incoming;
        } else if (isSource) {
            direction = PullRequestDirection.outgoing;
        } else
            throw new GitRuntimeException("repositoryId=" + repositoryId + ";targetId=" + toId + ";sourceId=" + fromId1);
        // Outgoing entries resolve the source branch and incoming ones the target; a local ref is
        // preferred, then the remote-qualified symbolic ref, and treeTo stays null if neither
        // exists.
        var branchTo = direction == PullRequestDirection.outgoing ? pr.getSource().getRefName() : pr.getTarget().getRefName();
        var localRef = (LocalRef) tags.get(branchTo);
        RefPredicates treeTo;
        if (localRef != null)
            treeTo = localRef;
        else
            treeTo = (RefPredicates) symbolicRefs.get(Branch.qualify(right.getRemote(), branchTo));
        // The source commit must be a HostedCommit, or the cast throws.
        var baseRef = ((HostedCommit)pr.getSource().getCommit()).getId();
        return new GitHubPullRequest(direction, pr,
                new RefPair(baseRef, pr.getSource().getRefName()),
                right.getTree(),
                treeTo,
                branchFrom, treeRef, assignee, assigneeState);
    }

    @Nullable
    private static ReviewState resolveState(@NotNull ActionsRefEntry right, GitHubPullRequest pr) {
        // Pending beats changes-requested, which beats the assignee fallback: flags {pending,
        // changes_requested} give pending, no flags and an assignee give requested, and no flags
        // and no assignee give null.
        var assignees = pr.getAssignees();
        boolean isAssignee = assignees.contains(right.getAuthor());
        var flags = pr.getReviewFlags();
        return
            flags.contains(PullRequestFlag.pending) ? ReviewState.pending :
                flags.contains(PullRequestFlag.changes_requested) ? ReviewState.requestForChanges :
                        isAssignee ?
                                ReviewState.requested :
                                null;
    }

    /**
     * Despite the name, this only tests whether the current user authored the pull request.
     */
    private static boolean isTargetBranch(AuthorIdentity currentUser, GitHubPullRequest pr) {
        return Objects.equals(pr.getAuthor(), currentUser);
    }
}
