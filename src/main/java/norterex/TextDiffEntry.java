package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The diff of two line ranges and the lines they start at.
 */
final class TextDiffEntry {
    final int leftStart;
    final int rightStart;
    @NotNull
    final TextDiff diff;

    TextDiffEntry(int leftStart, int rightStart, @NotNull TextDiff diff) {
        this.leftStart = leftStart;
        this.rightStart = rightStart;
        this.diff = diff;
    }
}
