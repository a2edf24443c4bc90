/*
 * Sorts pull requests by creation date, breaking ties by key name.
 */
package norterex;

import java.util.Comparator;

/**
 * Orders pull requests by the time they were created.
 */
public final class PullRequestOrder {
    public static final Comparator<PullRequest> DEFAULT = (first, second) -> {
        final int date = Comparators.compare(first.getCreationDate(), second.getCreationDate());
        if (date != 0) {
            return date;
        }
        // Equal dates fall back to comparing key names lexicographically, so ties get a fixed
        // order.
        return first.getKey().getName().compareTo(second.getKey().getName());
    };

    private PullRequestOrder() {
    }
}
