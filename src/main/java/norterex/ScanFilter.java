package norterex;

import java.nio.file.Path;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells which paths of a working tree a status scan reports: those in the directories of its ranges,
 * either with all their subdirectories or, if {@code exact}, only their direct entries.
 */
public final class ScanFilter {
    @NotNull
    private final Map<ContextRef, AccessMode> ranges;
    private final boolean exact;
    @Nullable
    private final Path root;

    public ScanFilter(@NotNull Map<ContextRef, AccessMode> ranges, boolean exact) {
        this.ranges = ranges;
        this.exact = exact;
        this.root = null;
    }

    public ScanFilter(@NotNull Map<ContextRef, AccessMode> ranges, @NotNull Path root) {
        this.ranges = ranges;
        this.exact = false;
        this.root = root;
    }

    private boolean covers(@NotNull ContextRef dir, @NotNull ContextRef path) {
        if (exact) {
            return dir.equals(path) || !path.isRoot() && dir.equals(path.getParent());
        }
        return dir.contains(path);
    }

    /** Whether the path lies in one of the ranges. */
    public boolean accepts(@NotNull FilePath path, boolean file) {
        for (ContextRef dir : ranges.keySet()) {
            if (covers(dir, path) && (file || !exact || dir.equals(path))) {
                return true;
            }
        }
        return false;
    }

    /** The access that the innermost range containing the path needs; with {@code exact} only a range of the path itself counts. */
    @Nullable
    public AccessMode getAccess(@NotNull FilePath path, boolean exact) {
        ContextRef best = null;
        for (ContextRef dir : ranges.keySet()) {
            if ((exact ? dir.equals(path) : covers(dir, path)) && (best == null || best.contains(dir))) {
                best = dir;
            }
        }
        return best != null ? ranges.get(best) : null;
    }

    /** Whether a range lies below the path, so that the scan has to descend into it. */
    public boolean touches(@NotNull FilePath path) {
        for (ContextRef dir : ranges.keySet()) {
            if (path.contains(dir)) {
                return true;
            }
        }
        return false;
    }

    public boolean containsAll(@NotNull ScanFilter other) {
        for (ContextRef dir : other.ranges.keySet()) {
            boolean covered = false;
            for (ContextRef own : ranges.keySet()) {
                covered |= covers(own, dir);
            }
            if (!covered) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return (root != null ? root + " " : "") + ranges;
    }
}
