/*
 * Builds a flat list of ref-tree nodes for display from refs and the configured remotes. ofRefs
 * lists one group per remote, ordered by compareRemotes, followed by a depth-0 leaf per ref in
 * input order. ofSortedRefs files each ref under a local, tag, per-remote or "Others" root and a
 * folder group. It then adds leaves, sorts every child list and flattens the tree depth first.
 * Kind numbers order siblings of different node types.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RefTree {

    private static final BooleanProp treeIndentOption = new TreeIndentOption();

    /**
     * Each static initializer increments the counter in textual order: LOCAL 1, REF 2, GROUP 3,
     * REMOTE 4, TAGS 5, OTHERS 6, with RootNode using 0. Reordering these lines changes how
     * mixed-type siblings sort.
     */
    private static int kindCounter;

    private static final int LOCAL_KIND = ++kindCounter;
    static final int REF_KIND = ++kindCounter;
    static final int GROUP_KIND = ++kindCounter;
    static final int REMOTE_KIND = ++kindCounter;
    private static final int TAGS_KIND = ++kindCounter;
    private static final int OTHERS_KIND = ++kindCounter;

    // region Factory methods

    public static RefTree ofRefs(@NotNull final List<RefData> refs, @NotNull final RemoteInfo remoteInfo, @NotNull final PathResolver resolver) {
        final RootNode root = new RootNode();

        final List<RefNode> entries = new ArrayList<>();
        final List<RefStorage> sortedRemotes = remoteInfo.getRemoteEntries().stream()
            .sorted((r1, r2) -> compareRemotes(r1.getIdentity(), r2.getIdentity()))
            .toList();
        for (final RefStorage remote : sortedRemotes) {
            final RefNode remoteNode = new RemoteGroupNode(remote, root);
            entries.add(remoteNode);
        }
        for (final RefData ref : refs) {
            // Leaves go straight under the root with their full short name as key, so no folder
            // grouping happens here.
            entries.add(new RefLeafNode(ref, LocalRef.getBadge(ref, resolver), fullKeyOf(ref), 0, root));
        }

        return new RefTree(entries);
    }

    public static RefTree ofSortedRefs(@NotNull final Set<RefData> refs, @NotNull final RemoteInfo remoteInfo, @NotNull final Comparator<RefData> refComparator, @NotNull final PathResolver resolver) {
        final RootNode root = new RootNode();
        // All three sections are created up front; collect later drops those that got no children.
        final RefNode localRoot = new LocalGroupNode("Local Branches", LOCAL_KIND, root);
        final RefNode tagsRoot = new LocalGroupNode("Tags", TAGS_KIND, root);
        final RefNode otherRoot = new LocalGroupNode("Others", OTHERS_KIND, root);
        final Map<UserIdentity, RefNode> remoteRoots = new HashMap<>();

        // Collect group nodes

        final Map<ContextRef, RefNode> groups = new HashMap<>();
        final Set<RefLeafNode> leaves = new HashSet<>();
        final Map<RefData, RefNode> refToRemote = new HashMap<>();
        int maxLocalGroupDepth = 0;
        for (final RefData ref : refs) {
            final Branch branch = ref.getBranch();
            RefNode descendSrc;
            RefNode anchor;
            if (branch.isRemote()) {
                // A remote branch must report a remote identity (asserted). Refs of a remote
                // unknown to remoteInfo go under Others. computeIfAbsent keeps exactly one group
                // node per remote identity.
                final UserIdentity remoteName = Assertions.assertNotNull(branch.getRemoteIdentity());
                final RefStorage remote = remoteInfo.getRemote(remoteName);
                if (remote != null) {
                    anchor = remoteRoots.computeIfAbsent(remoteName, name -> new RemoteGroupNode(remote, root));
                } else {
                    anchor = otherRoot;
                }
                descendSrc = anchor;
            } else if (branch.isTag()) {
                anchor = tagsRoot;
                descendSrc = anchor;
            } else {
                anchor = localRoot;
                descendSrc = anchor;
            }

            // Find or create the group node for the ref's parent path

            final ContextRef localRef = ContextRef.of(branch.getFullName());
            // The parent of the full name keys the group map, while the parent of the short name
            // becomes the group's own key.
            final ContextRef localPath = localRef.getParent();
            final ContextRef path = ContextRef.of(branch.getShortName()).getParent();
            // Grouping is one level deep: any non-root parent path yields a single GroupNode
            // directly under the anchor.
            final RefNode parent = groupFor(descendSrc, path, localPath, groups);
            refToRemote.put(ref, parent);
            // Tracks the deepest parent of any ref, not only local ones.
            maxLocalGroupDepth = Math.max(maxLocalGroupDepth, parent.depth);
        }

        // Create leaves
        final boolean treeIndent = treeIndentOption.getValue();
        // A second pass is required because the shared leaf depth is known only after every ref's
        // parent is found.
        for (final RefData ref : refs) {
            final RefNode parent = refToRemote.get(ref);
            // Example: parents at depths 0 and 1 give leaf depths 1 and 2 with tree indent on, and
            // 2 for both with it off.
            final int refDepth = treeIndent ? parent.depth + 1 : maxLocalGroupDepth + 1;
            leaves.add(new RefLeafNode(
                ref,
                LocalRef.getBadge(ref, resolver),
                leafKeyOf(ref),
                refDepth,
                parent
            ));
        }

        // Sort and build tree properly
        final Comparator<RefNode> comparator = (t1, t2) -> {
            // Siblings of the same type use their own order: refs by the caller's comparator,
            // groups by PathNodeOrder, remotes by compareRemotes. Mixed pairs, and LocalGroupNodes
            // among themselves, compare by kind number.
            if (t1 instanceof RefLeafNode e1 && t2 instanceof RefLeafNode e2) {
                return refComparator.compare(e1.ref, e2.ref);
            }
            if (t1 instanceof GroupNode group1 && t2 instanceof GroupNode group2) {
                return PathNodeOrder.COMPARATOR.compare(group1.key, group2.key);
            }
            if (t1 instanceof RemoteGroupNode remote1 && t2 instanceof RemoteGroupNode remote2) {
                return compareRemotes(remote1.remote.getIdentity(), remote2.remote.getIdentity());
            }

            final int kindCompare = Comparators.compareInts(t1.kind, t2.kind);
            return kindCompare;
        };

        // Add groups for remotes that have no refs
        for (final RefStorage remote : remoteInfo.getRemoteEntries()) {
            // Remotes without refs still get an empty group; collect keeps these, since it drops
            // only empty LocalGroupNodes.
            if (!remoteRoots.containsKey(remote.getIdentity())) {
                new RemoteGroupNode(remote, root);
            }
        }

        final List<RefNode> depthFirst = new ArrayList<>();
        collect(root, comparator, depthFirst);
        // The root is always the first node collected; removing it makes its children the
        // top-level entries.
        depthFirst.remove(root);

        // Return result

        return new RefTree(depthFirst);
    }

    /**
     * Pre-order walk that sorts each node's children before descending, so the output matches the
     * display order.
     */
    private static void collect(final RefNode node, final Comparator<RefNode> comparator, final List<RefNode> out) {
        if (node instanceof LocalGroupNode && node.children.isEmpty()) { // drop empty local roots
            return;
        }
        out.add(node);
        node.sortChildren(comparator);
        for (final RefNode child : node.children) {
            collect(child, comparator, out);
        }
    }

    @NotNull
    private static RefNode groupFor(@NotNull final RefNode root, @NotNull final ContextRef path, @NotNull final ContextRef fullPath, @NotNull final Map<ContextRef, RefNode> groups) {
        if (path.isRoot()) {
            return root;
        }

        final GroupNode group = (GroupNode) groups.get(fullPath);
        if (group != null) {
            return group;
        }

        final GroupNode newGroup = new GroupNode(path, root);

        groups.put(fullPath, newGroup);
        return newGroup;
    }

    private static int compareRemotes(@NotNull final UserIdentity r1, @NotNull final UserIdentity r2) {
        // Remotes named exactly "origin" are separated from all others first; remaining ties fall
        // to case-sensitive String.compareTo on the names.
        final int comparePrimary = Comparators.compareBooleans(
            "origin".equals(r1.getName()),
            "origin".equals(r2.getName())
        );
        if (comparePrimary != 0) {
            return comparePrimary;
        }
        return r1.getName().compareTo(r2.getName());
    }

    @NotNull
    private static ContextRef leafKeyOf(@NotNull final RefData ref) {
        final String refName = ref.getBranch().getShortName();
        // Keeps the text after the last "/", e.g. "feature/x" gives "x". With no slash,
        // lastIndexOf returns -1 and the whole name is kept.
        return ContextRef.of(refName.substring(refName.lastIndexOf("/") + 1));
    }

    @NotNull
    private static ContextRef fullKeyOf(@NotNull final RefData ref) {
        return ContextRef.of(ref.getBranch().getShortName());
    }

    // endregion

    @NotNull
    private final List<RefNode> entries;

    // Life cycle

    private RefTree(@NotNull final List<RefNode> entries) {
        // List.copyOf yields an unmodifiable list and rejects null elements.
        this.entries = List.copyOf(entries);
    }

    // Getters

    @NotNull
    public List<RefNode> getEntries() {
        return entries;
    }
}
