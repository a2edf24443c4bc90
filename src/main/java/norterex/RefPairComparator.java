/*
 * Orders ref pairs first by their refs through RefKindComparator, then by the text of the object
 * id's name as a tiebreak. The single shared instance serves as a raw Comparator.
 */
package norterex;

import java.util.Comparator;

public class RefPairComparator implements Comparator {

    public static final RefPairComparator INSTANCE = new RefPairComparator();

    private RefPairComparator() {
    }

    public int compareRefPairs(RefPair left, RefPair right) {
        int refResult = RefKindComparator.INSTANCE.compareRefs(left.getHead(), right.getHead());
        if (refResult != 0)
            return refResult;

        return left.getRepository().name().compareTo(right.getRepository().name());
    }

    @Override
    public int compare(Object left, Object right) {
        return compareRefPairs((RefPair) left, (RefPair) right);
    }
}
