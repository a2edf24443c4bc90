package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tags of one graph node, grouped as the tag grouping says: the groups and the tags of no group.
 */
public final class NodeTagGroups {
    /**
     * A shared instance with no groups, no singles and no mapping; its lists and map are
     * immutable.
     */
    public static final NodeTagGroups EMPTY = new NodeTagGroups(List.of(), List.of(), false, null, Map.of());

    @NotNull private final List groups;
    @NotNull private final List singles;
    private final boolean hasAnyRefs;
    @Nullable private final TagGrouping mapping;
    @NotNull private final Map result;

    /**
     * Keeps the given lists and map as they are, without copying them.
     */
    public NodeTagGroups(@NotNull List groups, @NotNull List singles, boolean hasAnyRefs, @Nullable TagGrouping mapping, @NotNull Map result) {
        this.groups = groups;
        this.singles = singles;
        this.hasAnyRefs = hasAnyRefs;
        this.mapping = mapping;
        this.result = result;
    }

    /** The {@link TagGroupSnapshot}s, ordered by the index of their group. */
    @NotNull
    public List getGroups() {
        return groups;
    }

    @NotNull
    public List getSingles() {
        return singles;
    }

    @Nullable
    public TagGrouping getMapping() {
        return mapping;
    }

    @NotNull
    public Map getResult() {
        return result;
    }
}
