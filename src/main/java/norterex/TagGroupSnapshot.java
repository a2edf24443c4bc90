package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The refs of one tag group of a graph node: the commits and, when all are kept, the single refs.
 */
public final class TagGroupSnapshot {
    @NotNull private final List commits;
    @Nullable private final List singles;
    private final int index;

    public TagGroupSnapshot(@NotNull List commits, @Nullable List singles, int index) {
        this.commits = commits;
        this.singles = singles;
        this.index = index;
    }

    @NotNull
    public List getCommits() {
        return commits;
    }

    @Nullable
    public List getSingles() {
        return singles;
    }

    public int getIndex() {
        return index;
    }
}
