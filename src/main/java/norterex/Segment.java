/*
 * One run of positions with its owners; a filled segment has zero effective length, so it takes no
 * positions in RunList's offsets.
 */
package norterex;

import java.util.Set;

final class Segment {

    final int length;
    final Set owners;
    final boolean filled;

    Segment(int length, boolean filled, Set owners) {
        this.length = length;
        this.filled = filled;
        this.owners = owners;
    }

    final int effectiveLength() {
        return this.filled ? 0 : this.length;
    }
}
