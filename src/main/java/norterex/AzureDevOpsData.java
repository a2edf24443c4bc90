/*
 * Holds the Azure DevOps pull-request model on top of BasePullRequestModel. It exposes several
 * base accessors under other names and keeps one comment marker per pull request. It builds two
 * structures from fetched comments. The first is a map from object id to name-sorted branch rows.
 * The second is a tree of versioned commit nodes: parentless entries become roots, and every other
 * node is attached to its parent's node in a second pass.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class AzureDevOpsData extends BasePullRequestModel {
    /**
     * One marker per pull-request id, written only through getComments under this instance's lock;
     * the first marker stored for an id stays.
     */
    private final Map<ObjectId, ProviderRef> commentRefs = new HashMap<>();

    public AzureDevOpsData(
        final @NotNull AzureConfiguration siteIndex,
        final @NotNull ServiceContext context,
        final @NotNull ThreadResolver threadResolver
    ) {
        super(siteIndex, context, threadResolver);
    }

    public ServiceContext getContext() {
        // Forwards to the base repository accessor; no separate context is stored here.
        return getRepository();
    }

    /** The comments read before. */
    public Set getRefs() {
        return getRepositories();
    }

    public Map getEntries() {
        return getPullRequests();
    }

    /** Whether the comments read before were incomplete. */
    public boolean hasPendingChanges() {
        return isIncludeClosed();
    }

    /** The marker of the pull request's comments; the given one is kept when none is known yet. */
    public synchronized ProviderRef getComments(final @NotNull ObjectId pullRequestId, final @NotNull ProviderRef ref) {
        // computeIfAbsent keeps the first ref, so a call with ref A followed by one with ref B
        // returns A both times. The method is synchronized because HashMap does not tolerate
        // concurrent writes.
        return commentRefs.computeIfAbsent(pullRequestId, id -> ref);
    }

    /** The error of the last refresh; the refresher shows it as its status when it finishes. */
    public void setMessage(final String message) {
        // The text is kept in the base model's sort-key slot rather than in a field of this class.
        setSortKey(message);
    }

    @Override
    protected Map createPullRequestMap(final @NotNull Collection comments, final Map branchSummaries, final @NotNull ThreadResolver threadResolver) {
        final Map<ObjectId, List> entries = new HashMap<>();
        // Comments that are not RemoteBranchEntry instances are skipped, so a mix of types yields
        // rows only for the branch entries.
        for (final PullRequestComment comment : (Collection<PullRequestComment>)comments) {
            if (!(comment instanceof RemoteBranchEntry)) {
                continue;
            }

            // Comments sharing an object id land in the same list.
            final List rows = entries.computeIfAbsent(comment.getObjectId(), oldValue -> new ArrayList<>());
            // A summary must exist under the comment's name, otherwise the non-null assertion
            // stops the build of the map.
            final String tip = (String)Assertions.notNull((Object)((String) branchSummaries.get(comment.getName())));
            final RemoteBranchRow row = new RemoteBranchRow(comment, tip, threadResolver);
            rows.add(row);
            // Sorting after every insert keeps each list in BranchSorting.byName order at all
            // times, not just at return.
            rows.sort(BranchSorting.byName);
        }
        return entries;
    }

    @Override
    protected VersionedCommitTree createResult(final @NotNull Collection tips, final Map rawCommits, final @NotNull RepoRef repo, final @NotNull PrioritizedEnvironmentFactory environments, final @NotNull ThreadResolver threadResolver) {
        final VersionedCommitTree tree = new VersionedCommitTree();
        // Maps every accepted comment to its node so the second pass can find both child and
        // parent nodes by entry.
        final Map<PullRequestComment, VersionedCommitNode> entries = new HashMap<>();
        final List<VersionedCommitEntry> items = new ArrayList<>();

        for (final PullRequestComment comment : (Collection<PullRequestComment>)tips) {
            if (!(comment instanceof VersionedCommitEntry entry)) {
                continue;
            }

            final ObjectId commitId = entry.getObjectId();
            final String parentVersion = (String) Assertions.notNull((Object) ((String) rawCommits.get(comment.getName())));
            final VersionedCommitNode row = new VersionedCommitNode(entry, parentVersion, threadResolver);
            entries.put(comment, row);
            // Parentless entries become tree roots keyed by commit id and payload sha; entries
            // with a parent are held back until every node exists.
            if (comment.getParent() == null) {
                tree.add(commitId, entry.getPayload().getSha(), row);
            } else {
                items.add((VersionedCommitEntry)comment);
            }
        }

        // Sort nodes by their sort order
        final List<VersionedCommitEntry> sorted = Lists.sorted(
            items,
            Comparator.comparing(VersionedCommitEntry::getSortOrder, Comparators::compareVersions)
        );

        // Attach each child node to the node of its parent
        for (final VersionedCommitEntry entry : sorted) {
            // This pass works regardless of list order because all nodes were created above, but a
            // parent must itself be a VersionedCommitEntry in tips or its lookup fails the
            // assertion.
            final PullRequestComment parent = (PullRequestComment) Assertions.notNull((Object) entry.getParent());
            final VersionedCommitNode child = (VersionedCommitNode) Assertions.notNull((Object) entries.get(entry));
            final VersionedCommitNode parentNode = (VersionedCommitNode) Assertions.notNull((Object) entries.get(parent));
            parentNode.add(child);
        }

        return tree;
    }
}
