/*
 * Callback for RunList.visit; returning true stops the walk at the current segment.
 */
package norterex;

import java.util.ListIterator;

import org.jetbrains.annotations.Nullable;

interface SegmentVisitor {

    boolean accept(ListIterator iterator, Segment current, @Nullable Segment previous, int offset);
}
