/*
 * Keeps a read-only snapshot of a map from new paths to diff-stat values and answers lookups by
 * path. The map handed in is copied, so later changes to it do not show here, and the copy keeps
 * that map's iteration order.
 */
package norterex;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The changed files of a diff stat, by their new path.
 */
public final class DiffStatSummary {
    @NotNull
    private final Map<String, ?> entries;

    public DiffStatSummary(@NotNull Map<String, ?> entries) {
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    @NotNull
    public Map<String, ?> getEntries() {
        return entries;
    }

    @Nullable
    public Object get(@NotNull String path) {
        return entries.get(path);
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }
}
