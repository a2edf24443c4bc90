package norterex;

import java.util.Comparator;

/**
 * Orders the branch rows of the pull request tree.
 */
final class BranchSorting {
    /** By the name of the branch, ignoring case first. */
    static final Comparator<RemoteBranchRow> byName = Comparator
            .comparing((RemoteBranchRow row) -> row.getLink().getName(), String.CASE_INSENSITIVE_ORDER)
            .thenComparing(row -> row.getLink().getName());

    private BranchSorting() {
    }
}
