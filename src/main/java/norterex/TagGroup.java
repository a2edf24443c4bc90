/*
 * Holds the refs that match one pattern under a fixed index for one union node. Each added ref
 * becomes a value merged into an older-equal set with the group limit. When options keep all, it
 * is also merged into an all-set with no practical limit. RefGroupCollector routes refs here via
 * add, combines groups with matching indices via merge, and reads getCommits and getSingles when
 * it builds its result.
 */
package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TagGroup {
    public static boolean matchesRef(
        @NotNull final Branch refInfo,
        @NotNull final RefPattern pattern) {
        return pattern.matcher(refInfo.getFullName()).matches();
    }

    /**
     * Asserts that the first ref matches. When options keep all, the same value object seeds both
     * sets; otherwise the all-set starts null.
     */
    public static TagGroup create(
        @NotNull final UnionNode node,
        @NotNull final RefPattern pattern,
        final int index,
        @NotNull final Branch refInfo,
        final int line,
        @NotNull final TagGroupingOptions options) {
        Assert.require(matchesRef(refInfo, pattern));

        final Object o = TagValues.createValue(refInfo, node, line);
        return new TagGroup(node, pattern, index, o, options.getKeepsAll() ? o : null, options);
    }

    /**
     * Each set is copied in its own merge mode. The pattern, index and options are shared with the
     * source, but the group is bound to the given node.
     */
    public static TagGroup copy(
        @NotNull final UnionNode node,
        @NotNull final TagGroup src) {
        return new TagGroup(
            node,
            src.pattern,
            src.index,
            TagValues.copyValue(src.olderEqualSet, TagMergeMode.olderEqual),
            TagValues.copyValue(src.allSet, TagMergeMode.all),
            src.options);
    }

    private final UnionNode node;
    private final RefPattern pattern;
    private final int index;
    private final TagGroupingOptions options;

    @Nullable
    private Object allSet;
    @Nullable
    private Object olderEqualSet;

    private TagGroup(
        @NotNull final UnionNode node,
        @NotNull final RefPattern pattern,
        final int index,
        @Nullable final Object olderEqualSet,
        @Nullable final Object allSet,
        @NotNull final TagGroupingOptions options) {
        // Invariant: the all-set exists only when options keep all.
        Assert.require(options.getKeepsAll() || allSet == null);

        this.node = node;
        this.pattern = pattern;
        this.index = index;
        this.olderEqualSet = olderEqualSet;
        this.allSet = allSet;
        this.options = options;
    }

    @Override
    public String toString() {
        return "(" + pattern + ":" + olderEqualSet + ")";
    }

    public boolean add(@NotNull final Branch r, final int line) {
        // A non-matching ref leaves the group unchanged and returns false, so the caller can try
        // the next group.
        if (!matchesRef(r, pattern)) {
            return false;
        }

        final Object o = TagValues.createValue(r, node, line);
        olderEqualSet = TagValues.mergeValues(olderEqualSet, o, options.getGroupLimit(), TagMergeMode.olderEqual);
        if (options.getKeepsAll()) {
            // Integer.MAX_VALUE is passed as the limit, so the all-set is not capped by the
            // options.
            allSet = TagValues.mergeValues(allSet, o, Integer.MAX_VALUE, TagMergeMode.all);
        }

        return true;
    }

    @NotNull
    public Collection getCommits() {
        final Collection list = TagValues.toCollection(olderEqualSet);
        return list;
    }

    @NotNull
    public Collection getSingles() {
        final List list = TagValues.toList(allSet);
        return list;
    }

    /**
     * Only the all-set is dropped, so getSingles then works on null while getCommits is
     * unaffected.
     */
    public void clearAll() {
        allSet = null;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Does not compare pattern or index; the caller pairs groups by index before merging.
     */
    public void merge(@NotNull final TagGroup g) {
        olderEqualSet = TagValues.mergeValues(olderEqualSet, g.olderEqualSet, options.getGroupLimit(), TagMergeMode.olderEqual);
        if (options.getKeepsAll()) {
            allSet = TagValues.mergeValues(allSet, g.allSet, Integer.MAX_VALUE, TagMergeMode.all);
        }
    }

    public boolean hasAny() {
        return TagValues.hasAny(olderEqualSet);
    }
}
