/*
 * Finds the changed fragments between two texts. Fragmenter splits each text's lines into
 * fragments, honouring the whitespace mode. flatten turns the per-line rows into flat arrays while
 * recording each fragment's line, and Fragmenter.markChanged then flags the fragments that differ.
 * The flagged fragments of each side are collected into a TextDiff, and cancellation is checked
 * between the stages.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Compares two texts by their words, whitespace and other characters.
 */
final class Differ {
    private final boolean ignoreWhitespace;

    Differ(boolean ignoreWhitespace) {
        this.ignoreWhitespace = ignoreWhitespace;
    }

    /** The changed fragments of both texts, null if the texts have none. */
    @Nullable
    TextDiff compare(@NotNull TextInput left, @NotNull TextInput right, @NotNull DiffOptions options) throws CancelledException {
        // Ignoring whitespace selects WhitespaceMode.All for the split; otherwise None.
        final WhitespaceMode mode = ignoreWhitespace ? WhitespaceMode.All : WhitespaceMode.None;
        final List<FragmentRow> leftFragments = new ArrayList<>();
        final List<Integer> leftLines = new ArrayList<>();
        final List<FragmentRow> rightFragments = new ArrayList<>();
        final List<Integer> rightLines = new ArrayList<>();
        // leftLines runs parallel to leftFragments: leftLines.get(i) is the 0-based line of
        // fragment i.
        flatten(Fragmenter.split(LineList.of(left.getLines().getLines()), mode), leftFragments, leftLines);
        flatten(Fragmenter.split(LineList.of(right.getLines().getLines()), mode), rightFragments, rightLines);
        options.checkCancelled();
        final FragmentRow[] leftArray = leftFragments.toArray(new FragmentRow[0]);
        final FragmentRow[] rightArray = rightFragments.toArray(new FragmentRow[0]);
        final boolean[] leftChanged = new boolean[leftArray.length];
        final boolean[] rightChanged = new boolean[rightArray.length];
        // The changed flags are indexed like the arrays, and options.getLimit() is passed on as
        // the comparison's limit.
        Fragmenter.markChanged(leftArray, rightArray, leftChanged, rightChanged, options.getLimit());
        options.checkCancelled();
        final TextDiff diff = new TextDiff();
        // All left fragments are added before the right ones, each side in line order.
        for (int i = 0; i < leftArray.length; i++) {
            if (leftChanged[i]) {
                diff.add(DiffSide.LEFT, leftLines.get(i), leftArray[i]);
            }
        }
        for (int i = 0; i < rightArray.length; i++) {
            if (rightChanged[i]) {
                diff.add(DiffSide.RIGHT, rightLines.get(i), rightArray[i]);
            }
        }
        return diff.isEmpty() ? null : diff;
    }

    private static void flatten(@NotNull FragmentRow[][] rows, @NotNull List<FragmentRow> fragments, @NotNull List<Integer> lines) {
        for (int line = 0; line < rows.length; line++) {
            for (FragmentRow fragment : rows[line]) {
                if (!fragment.key.isEmpty()) {
                    fragments.add(fragment);
                    lines.add(line);
                }
            }
        }
    }
}
