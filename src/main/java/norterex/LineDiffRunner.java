/*
 * Filters the blocks of a line diff by the whitespace mode. A block stays a change unless the mode
 * is not None and both sides have the same number of lines that match after normalizing. Dropped
 * blocks can be recorded per line and side in a Metadata, which is returned only when it is not
 * empty. Cancellation is checked before each block.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Applies the whitespace mode to the blocks of a line diff: a block whose sides differ only in ignored whitespace is
 * no change; its lines can be kept in the metadata.
 */
final class LineDiffRunner {
  private LineDiffRunner() {
  }

  @NotNull
  static BaseInfo run(@NotNull LineList left, @NotNull LineList right, @NotNull WhitespaceMode whitespaceMode, @NotNull List<SequenceBlock> blocks,
                      @NotNull DiffSettings settings, boolean recordIgnored, @NotNull CancelableDiff.CancelCheck cancelCheck) throws CancelledException {
    final List<SequenceBlock> changes = new ArrayList<>();
    final Metadata metadata = new Metadata();
    for (SequenceBlock block : blocks) {
      cancelCheck.check();
      if (whitespaceMode == WhitespaceMode.None || !isSame(left, right, block, whitespaceMode)) {
        changes.add(block);
      } else if (recordIgnored) {
        // The block bounds are inclusive, as isSame's count shows, so every line on each side is
        // recorded.
        for (int line = block.leftStart(); line <= block.leftEnd(); line++) {
          metadata.add(DiffSide.LEFT, line, block);
        }
        for (int line = block.rightStart(); line <= block.rightEnd(); line++) {
          metadata.add(DiffSide.RIGHT, line, block);
        }
      }
    }
    // Null metadata tells the caller that nothing was ignored or that recording was off.
    return new BaseInfo(changes, metadata.isEmpty() ? null : metadata);
  }

  private static boolean isSame(@NotNull LineList left, @NotNull LineList right, @NotNull SequenceBlock block, @NotNull WhitespaceMode mode) {
    final int count = block.leftEnd() - block.leftStart() + 1;
    // A different line count is never treated as whitespace-only, even when the extra lines are
    // blank.
    if (count != block.rightEnd() - block.rightStart() + 1) {
      return false;
    }
    for (int i = 0; i < count; i++) {
      if (!normalize(left.get(block.leftStart() + i), mode).equals(normalize(right.get(block.rightStart() + i), mode))) {
        return false;
      }
    }
    return true;
  }

  @NotNull
  static String normalize(@NotNull String line, @NotNull WhitespaceMode mode) {
    return switch (mode) {
      case None -> line;
      case Trailing -> line.stripTrailing();
      // Example: "  a \t b " becomes "a b" under Changes and "ab" under All, while Trailing drops
      // only the whitespace at the end.
      case Changes -> line.strip().replaceAll("\\s+", " ");
      case All -> line.replaceAll("\\s+", "");
    };
  }
}
