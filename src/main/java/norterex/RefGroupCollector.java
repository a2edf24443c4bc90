/*
 * Collects branch refs for one union node, sorting each into a TagGroup per resolver pattern or
 * into a separate singles value. add routes a ref to the first group whose pattern matches it,
 * then asks the resolver for a new group, then for single status. merge folds another collector's
 * groups (matched by index) and singles into this one and can also union the two nodes.
 * buildResult snapshots the groups in index order into a NodeTagGroups that shares the resolver
 * and result map. pause and resume keep a nesting counter that only isPaused reads.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefGroupCollector {
    /**
     * Sorts groups by index and asserts that two distinct groups never share one, since
     * buildResult relies on a single group per index.
     */
    private static final Comparator INDEX_ORDER =
        (Comparator<TagGroup>) (a, b) -> {
            final int r = Integer.compare(a.getIndex(), b.getIndex());
            Assert.require(r != 0 || a == b);
            return r;
        };

    public static RefGroupCollector create(
        @NotNull final Object owner,
        @NotNull final TagGrouping resolver,
        @NotNull final TagGroupingOptions options,
        @NotNull final Map result,
        @NotNull final UnionNodeFactory factory) {
        return new RefGroupCollector(factory.create(owner), resolver, options, result);
    }

    /**
     * The copy gets a fresh node from the factory, each group is re-created on that node, and the
     * resolver, options and result map are shared with the source; pauseCount starts at zero
     * again.
     */
    public static RefGroupCollector copy(
        @NotNull final Object owner,
        @NotNull final RefGroupCollector src,
        @NotNull final UnionNodeFactory factory) {
        final UnionNode n = factory.create(owner);
        final RefGroupCollector g = new RefGroupCollector(n, src.resolver, src.options, src.result);
        if (src.groups != null) {
            g.groups = new ArrayList<>();
            for (final TagGroup s: src.groups) {
                g.groups.add(TagGroup.copy(n, s));
            }
        }

        g.singles = TagValues.copyValue(src.singles, TagMergeMode.olderEqual);

        return g;
    }

    private final TagGrouping resolver;
    private final TagGroupingOptions options;
    private final Map result;

    private UnionNode node;
    @Nullable
    private List<TagGroup> groups;
    @Nullable
    private Object singles;
    /**
     * Nesting depth: each pause needs one matching resume, and a resume at zero fails the
     * assertion.
     */
    private int pauseCount;

    private RefGroupCollector(
        @NotNull final UnionNode node,
        @NotNull final TagGrouping resolver,
        @NotNull final TagGroupingOptions options,
        @NotNull final Map result) {
        this.node = node;
        this.resolver = resolver;
        this.options = options;
        this.result = result;
    }

    @Override
    public String toString() {
        return node + " (groups=" + groups + ";singles=" + singles + ")";
    }

    public void pause() {
        pauseCount++;
    }

    public void resume() {
        Assert.require(pauseCount > 0);
        pauseCount--;
    }

    /**
     * Clears only each group's all-set; the older-equal sets and the collector's singles stay as
     * they are.
     */
    public void clearAllSets() {
        if (groups != null) {
            for (final TagGroup g: groups) {
                g.clearAll();
            }
        }
    }

    public boolean isPaused() {
        return pauseCount > 0;
    }

    @NotNull
    public NodeTagGroups buildResult() {
        final List groupSnapshots = new ArrayList<>();
        final Set commitSet = new HashSet<>();
        final Set singleSet = new HashSet<>();
        boolean hasAnyRefs = false;

        if (groups != null) {
            final List<TagGroup> sortedGroups = Lists.sorted(groups, INDEX_ORDER);

            for (final TagGroup g: sortedGroups) {
                final List commits = new ArrayList<>();
                for (final Branch r: (Collection<Branch>) g.getCommits()) {
                    // A commit ref may appear in only one group's older-equal set; a duplicate
                    // across groups fails this assertion.
                    Assert.require(commitSet.add(r));
                    commits.add(r);
                }

                final List singles;
                // Per-group singles are listed only when options keep all sets; otherwise the
                // snapshot receives null.
                if (options.getKeepsAll()) {
                    singles = new ArrayList<>();
                    for (final Branch r: (Collection<Branch>) g.getSingles()) {
                        Assert.require(singleSet.add(r));
                        singles.add(r);
                    }
                } else {
                    singles = null;
                }

                groupSnapshots.add(new TagGroupSnapshot(commits, singles, g.getIndex()));

                // Uses hasAny, which checks only the group's older-equal set.
                hasAnyRefs |= g.hasAny();
            }
        }

        return new NodeTagGroups(
            groupSnapshots,
            new ArrayList<>(TagValues.toCollection(singles)),
            hasAnyRefs || TagValues.hasAny(singles),
            resolver,
            result);
    }

    public void add(@NotNull final Branch r, final int line) {
        final TagGrouping d = resolver;

        // Groups are tried in list order, and the first match takes the ref, so the resolver is
        // not consulted again for a pattern already present.
        if (groups != null) {
            for (final TagGroup g: groups) {
                if (g.add(r, line)) {
                    return;
                }
            }
        }

        final ApiPair groupAndIndex = d.findGroup(r);
        if (groupAndIndex == null) {
            // A ref that matches no resolver pattern and is not a single is dropped.
            if (!d.isSingle(r)) {
                return;
            }

            final Object value = TagValues.createValue(r, null, line);
            // Singles are merged with the single limit from the options, not the group limit.
            singles = TagValues.mergeValues(singles, value, options.getSingleLimit(), TagMergeMode.olderEqual);

            return;
        }

        if (groups == null) {
            groups = new ArrayList<>();
        }

        final RefPattern group = (RefPattern) groupAndIndex.first;
        final int index = (Integer) groupAndIndex.second;

        // TagGroup.create asserts that the ref matches the pattern, so the resolver must return a
        // pattern that matches r.
        final TagGroup m = TagGroup.create(node, group, index, r, line, options);
        groups.add(m);
    }

    public void merge(@NotNull final RefGroupCollector other, final boolean mergeEqualUnions) {
        if (other.groups != null) {
            if (groups == null) {
                groups = new ArrayList<>();
            }

            for (final TagGroup g: other.groups) {
                // Groups are matched by index alone; a match is merged in place, otherwise the
                // group is copied.
                final TagGroup eg = g2g(this, g.getIndex());
                if (eg != null) {
                    eg.merge(g);
                } else {
                    // The copy is bound to this collector's node rather than the other collector's
                    // node.
                    groups.add(TagGroup.copy(node, g));
                }
            }
        }

        singles = TagValues.mergeValues(singles, other.singles, options.getSingleLimit(), TagMergeMode.olderEqual);

        if (mergeEqualUnions) {
            // UnionNode.union requires both nodes to be roots; node becomes the root of the larger
            // set, which may be the other collector's node.
            node = UnionNode.union(node, other.node);
        }
    }

    /**
     * Linear scan that returns null when there are no groups or none has this index.
     */
    @Nullable
    private static TagGroup g2g(@NotNull final RefGroupCollector self, final int index) {
        if (self.groups == null) {
            return null;
        }
        for (final TagGroup g: self.groups) {
            if (g.getIndex() == index) {
                return g;
            }
        }

        return null;
    }
}
