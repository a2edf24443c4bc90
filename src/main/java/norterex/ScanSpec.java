/*
 * Immutable mapping from directory to needed access, built from pairs whose first element must be
 * a ContextRef and whose second must be an AccessMode, or the cast fails. Insertion order is kept.
 * A directory that appears twice keeps its first position but takes the last mode. getScope and
 * getDirs return the same read-only view, while getRanges copies it back into fresh pairs.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The directories of a working tree that a status scan covers, each with the access it needs.
 */
public final class ScanSpec {
    @NotNull
    private final Map<ContextRef, AccessMode> ranges;

    private ScanSpec(@NotNull Map<ContextRef, AccessMode> ranges) {
        // The view wraps the map that of creates itself, so no outside reference can change it.
        this.ranges = Collections.unmodifiableMap(ranges);
    }

    @NotNull
    public static ScanSpec of(@NotNull ContextRef dir, @NotNull AccessMode mode) {
        return of(new Pair(dir, mode));
    }

    @NotNull
    public static ScanSpec of(@NotNull Pair range) {
        return of(List.of(range));
    }

    @NotNull
    public static ScanSpec of(@NotNull Collection<Pair> ranges) {
        final Map<ContextRef, AccessMode> map = new LinkedHashMap<>();
        for (Pair range : ranges) {
            map.put((ContextRef) range.first, (AccessMode) range.second);
        }
        return new ScanSpec(map);
    }

    @NotNull
    public Map<ContextRef, AccessMode> getScope() {
        return ranges;
    }

    @NotNull
    public Map<ContextRef, AccessMode> getDirs() {
        return ranges;
    }

    @NotNull
    public Set getDirSet() {
        return ranges.keySet();
    }

    @Nullable
    public AccessMode getValue(@NotNull ContextRef dir) {
        return ranges.get(dir);
    }

    @NotNull
    public List<Pair> getRanges() {
        final List<Pair> list = new ArrayList<>();
        ranges.forEach((dir, mode) -> list.add(new Pair(dir, mode)));
        return list;
    }
}
