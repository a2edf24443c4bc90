package norterex;

import java.util.Comparator;

/**
 * Orders the items of a lane: by their rank first, then by the comparator.
 */
interface LaneRanker<T> extends Comparator<T> {
    int rank(T item);
}
