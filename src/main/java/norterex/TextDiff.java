/*
 * Collects changed fragments per side, keyed by line number, and hands each side's map out for
 * reading. Both maps are TreeMaps, so iterating a map from getChanges yields lines in ascending
 * order, and the fragments of one line keep the order in which add was called.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

/**
 * The changed fragments of two compared texts, per line of each text.
 */
final class TextDiff {
    private final Map<Integer, List<FragmentRow>> left = new TreeMap<>();
    private final Map<Integer, List<FragmentRow>> right = new TreeMap<>();

    void add(@NotNull DiffSide side, int line, @NotNull FragmentRow fragment) {
        (side == DiffSide.LEFT ? left : right).computeIfAbsent(line, l -> new ArrayList<>()).add(fragment);
    }

    boolean isEmpty() {
        return left.isEmpty() && right.isEmpty();
    }

    @NotNull
    Map<Integer, List<FragmentRow>> getChanges(@NotNull DiffSide side) {
        return side == DiffSide.LEFT ? left : right;
    }
}
