/*
 * Ranks branches as main 0, develop 1 and all others 2, and compares those ranks; the base sorter
 * is handed to CompositeSorter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Puts the main and the develop branch of the branch model first.
 */
public final class PrefixComparator extends CompositeSorter {
    @NotNull
    private final BranchPrefixes prefixes;

    public PrefixComparator(@NotNull Sorter base, @NotNull BranchPrefixes prefixes) {
        super(base);
        this.prefixes = prefixes;
    }

    @Override
    protected int compareFirst(@NotNull Branch a, @NotNull Branch b) {
        return Integer.compare(rank(a), rank(b));
    }

    private int rank(@NotNull Branch branch) {
        // Matches by short name only, against the short names of the model's main and develop
        // branches; if both have the same name, main's rank 0 wins.
        if (branch.getShortName().equals(prefixes.getMasterBranch().getShortName())) {
            return 0;
        }
        return branch.getShortName().equals(prefixes.getDevelopBranch().getShortName()) ? 1 : 2;
    }
}
