package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The order and the ancestry of the log graph: what the request asks for, else what the settings say.
 */
public final class RefFlags {
    private final boolean topological;
    private final boolean firstParent;

    public RefFlags(@NotNull SortMode sortMode, int sortOrder, @NotNull AncestryMode ancestryMode, int ancestryOrder) {
        topological = sortMode == SortMode.TOPOLOGICAL || (sortMode == SortMode.DEFAULT && sortOrder == CommitGraphEngine.ORDER_TOPOLOGICAL);
        firstParent = ancestryMode == AncestryMode.FIRST_PARENT || (ancestryMode == AncestryMode.DEFAULT && ancestryOrder == CommitGraphEngine.ANCESTRY_FIRST_PARENT);
    }

    public boolean isTopological() {
        return topological;
    }

    public boolean isFirstParent() {
        return firstParent;
    }
}
