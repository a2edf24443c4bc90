/*
 * Orders repository paths by comparing their "/"-separated segments one at a time. All three
 * constants name the same stateless instance.
 */
package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Orders paths segment by segment, so that a directory comes right before its content.
 */
public final class PathNodeOrder implements Comparator<ContextRef> {
    public static final PathNodeOrder INSTANCE = new PathNodeOrder();
    public static final PathNodeOrder BY_PATH = INSTANCE;
    public static final PathNodeOrder COMPARATOR = INSTANCE;

    private PathNodeOrder() {
    }

    @Override
    public int compare(@NotNull ContextRef a, @NotNull ContextRef b) {
        // The limit -1 keeps empty segments, so the root path "" still has one segment.
        final String[] segmentsA = a.getPath().split("/", -1);
        final String[] segmentsB = b.getPath().split("/", -1);
        for (int i = 0; i < Math.min(segmentsA.length, segmentsB.length); i++) {
            final int result = segmentsA[i].compareTo(segmentsB[i]);
            if (result != 0) {
                return result;
            }
        }
        // A shorter path that is a prefix sorts first. Segment order puts "a/b" before "a-b",
        // although plain string order would not.
        return Integer.compare(segmentsA.length, segmentsB.length);
    }
}
