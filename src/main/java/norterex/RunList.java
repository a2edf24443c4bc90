/*
 * Keeps an ordered list of segments, starting as one unfilled segment of Integer.MAX_VALUE length.
 * Positions count from 1 over unfilled segments only, because filled ones have zero effective
 * length. Both add methods use visit to find the first unfilled segment that reaches past a
 * position. They replace it through the iterator with split pieces tagged with the new owner and
 * report existing owners to the overlap cache with maxLength.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

class RunList {

    private final List segments = new ArrayList();
    private final int maxLength;
    private final Set members;

    RunList(int maxLength) {
        this.segments.add(new Segment(Integer.MAX_VALUE, false, Set.of()));
        this.maxLength = maxLength;
        this.members = new HashSet();
    }

    /**
     * Inserts an unfilled segment of length end + 1 at position begin, owned by owner plus the
     * split segment's owners. Example from the initial state with begin 5 and end 2: leading is 5
     * - 1 = 4, giving [4], [3, {owner}], [MAX - 4].
     */
    void addRange(IndexMapper mapper, IndexKey owner, int begin, int end, OverlapCache overlap) {
        this.members.add(owner);
        // Clamping keeps end + 1 from overflowing when end is Integer.MAX_VALUE and turns negative
        // results into 0.
        int len = Math.clamp((long)end + 1L, 0, Integer.MAX_VALUE);
        this.visit(begin, (itr, current, previous, cursor) -> {
            int leading = begin - cursor;
            itr.remove();
            Set tagged = new OwnerSet(current.owners);
            tagged.add(owner);
            // When begin is the segment's start, the new piece goes in front, the old segment is
            // put back whole, and no overlaps are recorded.
            if (leading == 0) {
                itr.add(new Segment(len, false, tagged));
                itr.add(current);
            } else {
                if (leading > 0) {
                    itr.add(new Segment(leading, false, current.owners));
                }

                for (IndexKey member : (Set<IndexKey>) current.owners) {
                    overlap.record(mapper, owner, member, this.maxLength);
                }

                itr.add(new Segment(len, false, tagged));
                if (current.length - leading > 0) {
                    itr.add(new Segment(current.length - leading, false, current.owners));
                }
            }

            return true;
        });
    }

    /**
     * Fills up to maxGap + 1 positions from budget with filled segments, continuing into later
     * unfilled segments until that amount is used. Example from the initial state with budget 3
     * and maxGap 1: gap is 2 and the fill is 2, giving [2], [2 filled, {owner}], [MAX - 4].
     */
    void addLimitedRange(IndexMapper mapper, IndexKey owner, int budget, int maxGap, OverlapCache overlap) {
        this.members.add(owner);
        int maxGapSize = Math.clamp((long)maxGap + 1L, 0, Integer.MAX_VALUE);
        Integer[] remaining = new Integer[]{maxGapSize};
        Integer[] cursor = new Integer[]{budget};
        this.visit(budget, (itr, current, previous, gapOffset) -> {
            int gap = Math.max(cursor[0].intValue() - gapOffset, 0);
            itr.remove();
            if (gap > 0) {
                itr.add(new Segment(gap, false, current.owners));
            }

            Set tagged = new OwnerSet(current.owners);
            tagged.add(owner);
            // a directly preceding filled segment is merged into the new one
            if (gap == 0 && previous != null && previous.filled) {
                Set seen = previous.owners;
                seen.forEach((member) -> {
                    tagged.add((IndexKey) member);
                    overlap.record(mapper, owner, (IndexKey) member, this.maxLength);
                });
            }

            for (IndexKey member : (Set<IndexKey>) current.owners) {
                overlap.record(mapper, owner, member, this.maxLength);
            }

            Segment match = new Segment(Math.min(current.length - gap, remaining[0].intValue()), true, tagged);
            itr.add(match);
            remaining[0] = remaining[0].intValue() - match.length;
            if (current.length - gap > match.length) {
                itr.add(new Segment(current.length - gap - match.length, false, current.owners));
            }

            return remaining[0].intValue() <= 0;
        });
    }

    // Walks the unfilled segments reaching past the given position until the visitor returns true.
    private void visit(int limit, SegmentVisitor visitor) {
        long offset = 1L;
        ListIterator itr = this.segments.listIterator();

        Segment previous = null;
        while (itr.hasNext()) {
            Segment current = (Segment) itr.next();
            long cursor = current.effectiveLength();
            if (!current.filled && offset + cursor > (long) limit && visitor.accept(itr, current, previous, (int) offset)) {
                return;
            }

            previous = current;
            offset += cursor;
        }

    }
}
