package norterex;

import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

/**
 * The changed fragments of the lines of both sides, as several diffs of line ranges found them.
 */
final class PatchSet {
    @NotNull
    private final List<TextDiffEntry> entries;

    PatchSet(@NotNull List<TextDiffEntry> entries) {
        this.entries = List.copyOf(entries);
    }

    /** Hands the changed fragments of each line below the side's line count to the consumer of its side. */
    void forEachPatch(@NotNull BiConsumer<Integer, List<FragmentRow>> left, @NotNull BiConsumer<Integer, List<FragmentRow>> right, int leftCount, int rightCount) {
        for (TextDiffEntry entry : entries) {
            forEach(entry.diff.getChanges(DiffSide.LEFT), entry.leftStart, leftCount, left);
            forEach(entry.diff.getChanges(DiffSide.RIGHT), entry.rightStart, rightCount, right);
        }
    }

    private static void forEach(@NotNull Map<Integer, List<FragmentRow>> changes, int start, int count, @NotNull BiConsumer<Integer, List<FragmentRow>> consumer) {
        for (Map.Entry<Integer, List<FragmentRow>> change : changes.entrySet()) {
            final int line = start + change.getKey();
            if (line < count) {
                consumer.accept(line, List.copyOf(change.getValue()));
            }
        }
    }
}
