/*
 * Describes one changed path by its key, optional rename info and whether it is a file change;
 * normalize removes duplicate keys from a list of such entries and sorts it.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One changed path of a commit.
 */
public interface ChangeEntry {
    @NotNull
    String getKey();

    @Nullable
    RenameInfo getRenameInfo();

    boolean isFileChange();

    /**
     * Returns the changes sorted by key, each key only once.
     */
    @NotNull
    static List normalize(@NotNull List changes) {
        final Map<String, ChangeEntry> byKey = new LinkedHashMap<>();
        for (Object change : changes) {
            // The first entry of each key wins; for example, [b1, a, b2] with keys b, a, b becomes
            // [a, b1].
            byKey.putIfAbsent(((ChangeEntry) change).getKey(), (ChangeEntry) change);
        }
        final List<ChangeEntry> result = new ArrayList<>(byKey.values());
        // Keys are compared in String order, so case matters.
        result.sort(Comparator.comparing(ChangeEntry::getKey));
        return result;
    }
}
