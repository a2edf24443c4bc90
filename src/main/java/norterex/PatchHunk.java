/*
 * Holds one hunk of a parsed patch. Its old and new line ranges are fixed when it is built, while
 * its package-visible list of lines starts empty and stays mutable.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

final class PatchHunk implements HunkInfo {
    private final HunkRange oldRange;
    private final HunkRange newRange;
    final List lines = new ArrayList();

    PatchHunk(HunkRange oldRange, HunkRange newRange) {
        this.oldRange = oldRange;
        this.newRange = newRange;
    }

    @Override
    public HunkRange getOldRange() {
        return this.oldRange;
    }

    @Override
    public HunkRange getNewRange() {
        return this.newRange;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only to another PatchHunk whose old range, new range and lines, taken in order,
        // are all equal.
        return obj != null && obj.getClass() == this.getClass() && Objects.equals(this.oldRange, ((PatchHunk)obj).oldRange) && Objects.equals(this.newRange, ((PatchHunk)obj).newRange) && Objects.equals(this.lines, ((PatchHunk)obj).lines);
    }
}
