/*
 * Builds a fixed snapshot of one repository node for commit-related features. fromCommit scans the
 * node's items into sets of ignored, modified and staged paths. It wraps these sets in a RepoState
 * and adds the node's commit net and a name-sorted list from the repository info. It returns null
 * as soon as the node, its entry, its ref database, the commit net or the model is missing. The
 * instance only hands its fields back; getClient returns the same RepoState as getState.
 */
package norterex;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitNodeItem implements AiContext, StashListing, CommitContext {
    @NotNull
    private final Model root;
    @Nullable
    private final RepoState status;
    @NotNull
    private final CommitNetBuilder commitNode;
    @NotNull
    private final List items;

    @Nullable
    public static CommitNodeItem fromCommit(@Nullable RepoNode node, boolean withStaged, @NotNull CommitNetProvider netProvider) {
        if (node == null) {
            return null;
        }
        RepoEntry repo = node.getEntry();
        if (repo == null) {
            return null;
        }
        IndexFile refs = repo.getRefDatabase(node.getKey());
        if (refs == null) {
            return null;
        }
        Set ignored = new HashSet<>();
        Set modified = new HashSet<>();
        Set staged = new HashSet<>();
        BooleanFlag flag = new BooleanFlag();
        // The checks run in order: ignored first, then added, then modified. An added file goes
        // into staged only when withStaged is set; otherwise it just raises the flag.
        repo.collect(node.getKey(), (key, items, others, extra) -> {
            for (RepoItem item : items) {
                ContextRef path = item.getPath();
                FileState changeType = item.getChangeType();
                if (StatusCode.isIgnored(item.getStatus())) {
                    ignored.add(path);
                } else if (changeType == FileState.ADDED) {
                    if (withStaged) {
                        staged.add(path);
                    } else {
                        flag.set(true);
                    }
                } else if (FileState.isModified(changeType)) {
                    modified.add(path);
                }
            }
            return true;
        }, ItemFilter.ALL);
        // Staged paths count only with withStaged. For example, only added files with withStaged
        // false gives hasChanges false, while the flag becomes true.
        boolean hasChanges = ignored.size() > 0 || modified.size() > 0 || withStaged && staged.size() > 0;
        // A RepoState is created only for nodes of kind REPOSITORY; other nodes get null status.
        RepoState status = node.getState() == NodeKind.REPOSITORY ? new RepoState(node, refs, ignored, modified, staged, withStaged, flag.get(), hasChanges) : null;
        CommitNetBuilder commitNet = netProvider.getCommitNet(node);
        // Takes the branch set from the repository info and sorts it by name, falling back to an
        // empty list.
        List stashes = Nullables.mapOrDefault(repo.getInfo(node), (Function<RepoInfo, Set>) info -> info.getBranches(), (Function<Set, List>) set -> Lists.sorted(set, Comparator.comparing(NamedRevision::getName)), List.of());
        return commitNet != null && node.getModel() != null ? new CommitNodeItem(node.getModel(), status, commitNet, stashes) : null;
    }

    private CommitNodeItem(@NotNull Model root, @Nullable RepoState status, @NotNull CommitNetBuilder commitNode, @NotNull List items) {
        this.root = root;
        this.status = status;
        this.commitNode = commitNode;
        this.items = items;
    }

    @Override
    @NotNull
    public Model root() {
        return this.root;
    }

    @Override
    @Nullable
    public RepoState getState() {
        return this.status;
    }

    @Override
    @NotNull
    public CommitNetBuilder getSourceRef() {
        return this.commitNode;
    }

    @Override
    public List getStashes() {
        return this.items;
    }

    /**
     * Same object as getState, so this is null for non-repository nodes.
     */
    @Nullable
    @Override
    public AiClient getClient() {
        return this.status;
    }
}
