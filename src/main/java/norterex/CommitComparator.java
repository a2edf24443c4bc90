/*
 * Compares two groups of commit heads by walking the shared graph cache while holding its
 * exclusive lock. Ids are registered with addFirst and addSecond, and each one passes the head
 * assertion first. The walk gives every reached commit flags naming the sides whose heads reach
 * it, copying the flags from each child to its parents in a per-walk map. Commits flagged by only
 * one side become that side's differences, and compareRefs turns the two lists into a Relation.
 * The registered sets are never cleared.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitComparator {
    private final Set added;
    private final Set addedSecond;
    private final Set seen;
    @NotNull
    private final CacheWalker graph;
    @NotNull
    private final HeadAssertion knownRefs;

    /**
     * This uses every head registered on the comparator so far, so a second call on the same
     * comparator compares the union of all heads added.
     */
    public static void collectDifferences(@NotNull ObjectId first, @NotNull ObjectId second, @NotNull List d1, @NotNull List d2, @NotNull CommitComparator cc) throws GitException {
        cc.addFirst(first);
        cc.addSecond(second);
        cc.collect(d1, d2, null, false);
    }

    public static Relation compareBranches(@NotNull Branch first, @NotNull Branch second, @NotNull RepoRefState refState, @NotNull CommitComparator cc) throws GitException {
        return compareRefs(refState.resolveObjectId(first), refState.resolveObjectId(second), cc);
    }

    public static Relation compareRefs(@NotNull ObjectId first, @NotNull ObjectId second, @NotNull CommitComparator cc) throws GitException {
        List d1 = new ArrayList();
        List d2 = new ArrayList();
        collectDifferences(first, second, d1, d2, cc);
        // An entry in d1 means the first id reaches a commit the second does not, and d2 the
        // reverse. With both lists empty the ids are expected to be identical, which the assertion
        // below checks.
        if (d1.size() >= 1 && d2.size() >= 1) {
            return Relation.diverged;
        } else if (d1.size() >= 1) {
            return Relation.ahead;
        } else if (d2.size() >= 1) {
            return Relation.behind;
        } else {
            Assertions.assertTrue(first.equals(second));
            return Relation.equal;
        }
    }

    public static Relation compareBranchesIn(@NotNull Branch first, @NotNull Branch second, @NotNull RepoRefState refState, @NotNull Repository2 repo) throws GitException {
        // Each call builds a new graph cache from the ref database's note refs, with no extra
        // notes, and a comparator whose head assertion accepts any id.
        CommitComparator c = CommitComparatorFactory.create(refState.getRefDatabase(),
                                                            Set.of(), repo).build();
        return compareBranches(first, second, refState, c);
    }

    static CommitComparator create(@NotNull CacheWalker walker, @NotNull HeadAssertion assert2) {
        return new CommitComparator(walker, assert2);
    }

    CommitComparator(@NotNull CacheWalker graph, @NotNull HeadAssertion knownRefs) {
        this.added = new HashSet();
        this.addedSecond = new HashSet();
        this.seen = new HashSet();
        this.graph = graph;
        this.knownRefs = knownRefs;
    }

    public void addFirst(@NotNull ObjectId id) {
        this.knownRefs.assertKnown(id);
        // A duplicate id is ignored, but the head assertion still runs for it.
        if (this.added.contains(id)) {
            return;
        }

        this.added.add(id);
    }

    public void addSecond(@NotNull ObjectId id) {
        this.knownRefs.assertKnown(id);
        if (this.addedSecond.contains(id)) {
            return;
        }

        this.addedSecond.add(id);
    }

    /**
     * Returns true as soon as one commit of addedSecond or seen is reached from the first-side
     * heads.
     */
    public boolean isFullyReachable() throws GitException {
        return this.reaches(false);
    }

    public void collect(@Nullable List d1, @Nullable List d2, @Nullable List bi, boolean stopOnFirstCommon) throws GitException {
        this.walk(d1, d2, bi, stopOnFirstCommon, new HashSet());
    }

    private void walk(@Nullable List d1, @Nullable List d2, @Nullable List both, boolean stopOnFirstCommon, Set common) throws GitException {
        // search holds the ids the walk still needs to reach, and the walk goes on while it is
        // non-empty. Parents already flagged by both sides go to common instead, so they do not
        // extend the walk.
        Set search = new HashSet(Lists.union(this.addedSecond, this.added));

        List order = new ArrayList();
        Map props = new HashMap();
        Set rootSet = Lists.union(this.addedSecond, this.seen, this.added);
        // propagate the reachability flags from every visited commit to its parents
        this.graph.runExclusive((exclusive) -> {
            return this.graph.walk(rootSet, (node, state) -> {
                ObjectId id = node.getKey();
                // Flags are fetched, not reset, so marks the node already received from its
                // children are kept and joined with its own side membership.
                Flags parentFlags = infoFor(id, props);
                search.remove(id);

                boolean good = this.added.contains(id);
                parentFlags.good = parentFlags.good | good;
                boolean remote = this.addedSecond.contains(id);
                parentFlags.remote = parentFlags.remote | remote;
                boolean ours = this.seen.contains(id);
                parentFlags.ours = parentFlags.ours | ours;

                order.add(id);

                final Flags finalParentFlags = parentFlags;
                state.visitParents(node, (item, i, n) -> {
                    ObjectId rev = item.getKey();
                    Flags siblingFlags = infoFor(rev, props);
                    siblingFlags.good = siblingFlags.good | finalParentFlags.good;
                    siblingFlags.remote = siblingFlags.remote | finalParentFlags.remote;
                    siblingFlags.ours = siblingFlags.ours | finalParentFlags.ours;
                    if (siblingFlags.remote && siblingFlags.good) {
                        common.add(rev);
                    } else {
                        search.add(rev);
                    }
                    return !stopOnFirstCommon;
                });

                return search.size() > 0;
            });
        });


        // Flags are read only after the walk, so each commit is classified using every mark it
        // received. Example: first is C with parent B, and second is B. C ends good only and B
        // ends good and remote, so d1 gets C, B is skipped and d2 stays empty.
        for (ObjectId id : (List<ObjectId>) order) {
            Flags info = infoFor(id, props);
            if (info.remote && info.good) {
                // Commits reached from both sides are shared history and go into no list.
                continue;
            }
            if (info.good) {
                // Commits in seen are left out of d1 but are still added to both.
                if (!info.ours && d1 != null) {
                    d1.add(id);
                }
                if (both != null) {
                    both.add(id);
                }
            } else if (info.remote) {
                if (d2 != null) {
                    d2.add(id);
                }
            }
        }

        order.size();
    }

    private boolean reaches(boolean stopOnFirst) throws GitException {
        // visit lists the targets from the second side and from seen. Each processed node is
        // removed from it, so the walk ends once a target is reached or none remain.
        Set visit = Lists.union(this.addedSecond, this.seen);
        boolean[] result = new boolean[]{false};
        Set reached = new HashSet(this.added);
        // the walk is breadth-first, so it starts at the heads only: the commit is reached through its children
        this.graph.runExclusive((exclusive) -> {
            return this.graph.walk(this.added, (node, state) -> {
                ObjectId id = node.getKey();
                if (reached.contains(id)) {
                    state.visitParents(node, (item, i, n) -> {
                        ObjectId parent = item.getKey();
                        reached.add(parent);
                        return !stopOnFirst;
                    });
                }

                result[0] |= reached.contains(id) && visit.contains(id);
                visit.remove(id);
                return !result[0] && visit.size() > 0;
            });
        });
        return result[0];
    }

    @NotNull
    private static Flags infoFor(ObjectId id, Map props) {
        Flags propSet = (Flags) props.get(id);
        if (propSet == null) {
            propSet = new Flags();
            props.put(id, propSet);
        }

        return propSet;
    }
}
