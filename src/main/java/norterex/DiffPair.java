/*
 * Pairs a left node of locally held state (location, repository ids, summaries keyed by revision)
 * with a right node of merge requests loaded from the host, and turns them into pull-request
 * entries. listRefs walks the right node's requests and keeps those whose target ref or source
 * repository id equals the id in the request's commit info. It classifies each against the right
 * node's author as reviewer, alias, author or other. buildEntry picks a provisional direction from
 * local refs, and buildEntryWith fixes the final direction, branch, local ref and cached summary.
 * Either side may be null.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DiffPair extends RefTreeSnapshot
{
    @Nullable
    final LeftNode left;
    @Nullable
    final RightNode right;

    public DiffPair(@Nullable LeftNode left, @Nullable RightNode right)
    {
        this.left = left;
        this.right = right;
    }

    @Override
    public String toString()
    {
        // Prints each side's version, or "?" when that side is absent; for example, "l3,r?" means
        // a left node at version 3 and no right node.
        return "l" + (left != null ? left.getVersion() : "?") + ",r" + (right != null ? right.getVersion() : "?");
    }

    @Override
    @Nullable
    public RepoIdMap getRepoIds()
    {
        return left != null ? left.getRepoIds() : null;
    }

    @Override
    @NotNull
    public List listRefs(@Nullable RefSnapshot pc)
    {
        // With no ref snapshot, nothing can be matched against local refs, so the list is empty.
        if (pc == null) {
            return List.of();
        }
        // Tags and symbolic refs are keyed by getKey; Collectors.toMap throws
        // IllegalStateException if two entries share a key.
        Map tags = pc.getTags().stream().collect(Collectors.toMap(ps -> ps.getKey(), ps -> ps));
        Map symbolicRefs = pc.getSymbolicRefs().stream().collect(Collectors.toMap(pu -> pu.getKey(), pu -> pu));
        // Without loaded merge requests the list is empty; this check runs after the maps are
        // built, so a duplicate key still throws.
        if (right == null) {
            return List.of();
        }
        // Every request is classified against the right node's author.
        AuthorIdentity xp = right.getAuthor();
        List list = new ArrayList<>();
        Iterator iterator = right.getEntries().iterator();
        while (iterator.hasNext()) {
            MergeRequestSnapshot t = (MergeRequestSnapshot) iterator.next();
            Assertions.notNull(t.getIid());
            RepoId cea1 = (RepoId) t.getCommitInfo().getId();
            // equals means the target ref's id is the commit-info id; equals1 means the source
            // repository's id is.
            boolean equals = Objects.equals(t.getRef().getId(), cea1);
            boolean equals1 = Objects.equals(t.getRepositoryInfo().getId(), cea1);
            // A request matching neither id belongs to another repository and is skipped.
            if (!equals && !equals1) {
                continue;
            }
            // The checks run in order and the first match wins. For example, a request that lists
            // the author both as reviewer and as alias, with a matching target, adds only the
            // reviewer entry.
            if (t.getReviewers().contains(xp) && equals) {
                list.add(buildEntry(PullRequestListState.anchorRemoteProp.value(), tags, symbolicRefs, t, PullRequestListState.anchorAssignedProp.value(), cea1));
                continue;
            }
            if (t.getAliases().contains(xp) && equals) {
                list.add(buildEntry(PullRequestListState.anchorRemoteProp.value(), tags, symbolicRefs, t, PullRequestListState.anchorReviewerProp.value(), cea1));
                continue;
            }
            // Requests by this author become outgoing on their source branch when the source
            // matches. Otherwise the target must match, as asserted, and buildEntry decides the
            // direction.
            if (matchesBranch(xp, t)) {
                if (equals1) {
                    list.add(buildEntryWith(tags, symbolicRefs, t, PullRequestDirection.outgoing, t.getRepositoryInfo().getBranch(), cea1));
                    continue;
                }
                Assertions.isTrue(equals);
                list.add(buildEntry(PullRequestListState.anchorRemoteProp.value(), tags, symbolicRefs, t, PullRequestListState.anchorAuthorProp.value(), cea1));
                continue;
            }
            // Other requests are kept only when the target matches; a source-only match by another
            // author is dropped.
            if (equals) {
                list.add(buildEntry(PullRequestListState.anchorRemoteProp.value(), tags, symbolicRefs, t, PullRequestListState.anchorOtherProp.value(), cea1));
            }
        }
        return list;
    }

    @Override
    public long getVersion()
    {
        // Requires a right node; the version reported is the right side's, not the left's.
        return Assertions.notNull(right).getVersion();
    }

    @Override
    public boolean isEmpty()
    {
        return right != null;
    }

    @Override
    public boolean hasData()
    {
        return left != null;
    }

    @Override
    @NotNull
    public RefMapping createMapping(@Nullable Location ls1, @Nullable Location ls2)
    {
        // Uses the commit, tree and blob context refs declared on MergeRequestGraphSource.
        return new RefMapping(ls1, ls2, MergeRequestGraphSource.commitType, MergeRequestGraphSource.treeType, MergeRequestGraphSource.blobType);
    }

    @Override
    public MappingResult createResult(@Nullable Location ls1, @Nullable RefSnapshot pc)
    {
        return buildResult(left, right, ls1, pc);
    }

    @Override
    @Nullable
    public Location getLocation()
    {
        return left != null ? left.getLocation() : null;
    }

    @Override
    @NotNull
    public DiffPair withValues(long l, @NotNull Map map)
    {
        // Replaces the left node with one at version l holding map. It keeps the old location and
        // repository ids, or null if there was no left node, and keeps the same right node.
        return new DiffPair(new LeftNode(l, left != null ? left.getLocation() : null, left != null ? left.getRepoIds() : null, map), right);
    }

    @NotNull
    private GitHubPullRequest buildEntry(boolean prefixed, @NotNull Map tags, @NotNull Map symbolicRefs, @NotNull MergeRequestSnapshot t, boolean flag, @NotNull RepoId cea1)
    {
        Assertions.notNull(right);
        Branch n = t.getRepositoryInfo().getBranch();
        PullRequestDirection incoming;
        Branch n1;
        if (!tags.containsKey(n) && (!prefixed || !symbolicRefs.containsKey(Branch.qualify(right.getPrefix(), n)))) {
            incoming = PullRequestDirection.incoming;
            n1 = t.getRef().getBranch();
        } else {
            incoming = PullRequestDirection.outgoing;
            n1 = n;
        }
        return buildEntryWith(tags, symbolicRefs, t, incoming, n1, cea1);
    }

    @NotNull
    private GitHubPullRequest buildEntryWith(@NotNull Map tags, @NotNull Map symbolicRefs, @NotNull MergeRequestSnapshot t, PullRequestDirection direction, Branch n, @NotNull RepoId cea1)
    {
        Assertions.notNull(n.getFullName());
        Assertions.notNull(left);
        Assertions.notNull(right);
        long revision = t.getCommitInfo().getRevision();
        // A summary is looked up in the left node's values by commit revision; when it is missing,
        // both summary and pt stay null.
        PullRequestSummary summary = (PullRequestSummary) left.getValues().get(revision);
        RefData pt = (summary != null) ? new RefData(summary.getName(), summary.getTag()) : null;
        // contains tells whether the right node's author is among the request's reviewers.
        boolean contains = t.getReviewers().contains(right.getAuthor());
        ReviewState pn = statusOf(t);
        RepoId cea2 = t.getRef().getId();
        RepoId cea3 = t.getRepositoryInfo().getId();
        boolean equals = cea2.equals(cea1);
        boolean equals1 = Objects.equals(cea3, cea1);
        PullRequestDirection incoming;
        // A target match alone forces incoming and a source match alone forces outgoing. Both
        // together keep the caller's direction, and neither throws GitRuntimeException with the
        // three ids.
        if (equals) {
            if (!equals1) {
                incoming = PullRequestDirection.incoming;
            } else {
                incoming = direction;
            }
        } else {
            if (!equals1) {
                throw new GitRuntimeException("repositoryId=" + cea1 + ";targetId=" + cea2 + ";sourceId=" + cea3);
            }
            incoming = PullRequestDirection.outgoing;
        }
        // Outgoing requests resolve against the source branch, incoming ones against the target
        // branch.
        Branch n1 = (incoming == PullRequestDirection.outgoing) ? t.getRepositoryInfo().getBranch() : t.getRef().getBranch();
        // A local ref from tags wins; otherwise the symbolic ref under the right node's prefix is
        // used, and pq stays null when neither exists.
        LocalRef ps = (LocalRef) tags.get(n1);
        RefPredicates pq;
        if (ps != null) {
            pq = ps;
        } else {
            pq = (RefPredicates) symbolicRefs.get(Branch.qualify(right.getPrefix(), n1));
        }
        // The pair names the source repository's target object and source branch whatever the
        // direction.
        ObjectId objectId = t.getRepositoryInfo().getTarget().getId();
        Branch n2 = t.getRepositoryInfo().getBranch();
        return new GitHubPullRequest(incoming, t, new RefPair(objectId, n2), right.getRepository(), pq, summary, pt, contains, pn);
    }

    @NotNull
    private static ReviewState statusOf(MergeRequestSnapshot t)
    {
        MergeBlockReason reason = t.getStatus();
        ReviewState requested;
        switch (reason) {
            case locked_lfs_files:
                requested = ReviewState.requestForChanges;
                break;
            case requested_changes:
                requested = ReviewState.requestForChanges;
                break;
            case commits_status:
                requested = ReviewState.requested;
                break;
            case approvals_syncing:
                requested = ReviewState.requested;
                break;
            case checking:
                requested = ReviewState.requested;
                break;
            case ci_must_pass:
                requested = ReviewState.requested;
                break;
            case ci_still_running:
                requested = ReviewState.requested;
                break;
            case discussions_not_resolved:
                requested = ReviewState.requestForChanges;
                break;
            case draft_status:
                requested = ReviewState.pending;
                break;
            case jira_association_missing:
                requested = ReviewState.requestForChanges;
                break;
            case mergeable:
                requested = ReviewState.approved;
                break;
            case need_rebase:
                requested = ReviewState.requestForChanges;
                break;
            case not_approved:
                requested = ReviewState.requestForChanges;
                break;
            case not_open:
                requested = ReviewState.pending;
                break;
            case status_checks_must_pass:
                requested = ReviewState.pending;
                break;
            case preparing:
                requested = ReviewState.pending;
                break;
            case merge_time:
                requested = ReviewState.requestForChanges;
                break;
            case unchecked:
                requested = ReviewState.pending;
                break;
            case security_policy_violations:
                requested = ReviewState.requestForChanges;
                break;
            case locked_paths:
                requested = ReviewState.requestForChanges;
                break;
            case title_regex:
                requested = ReviewState.requestForChanges;
                break;
            case merge_request_blocked:
                requested = ReviewState.requestForChanges;
                break;
            case conflict:
                requested = ReviewState.pending;
                break;
            default:
                throw new MatchException(null, null);
        }
        return requested;
    }

    private static boolean matchesBranch(AuthorIdentity xp, MergeRequestSnapshot t)
    {
        return Objects.equals(t.getAuthor(), xp);
    }
}
