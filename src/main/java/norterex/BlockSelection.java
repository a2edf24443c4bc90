package norterex;

import java.util.BitSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which rows of a diff layout are shown: changed rows with their context, and runs of unchanged rows
 * that the user expanded; the other unchanged rows are collapsed.
 */
final class BlockSelection {
  @NotNull
  private final DiffLayout layout;
  @NotNull
  private final BitSet visible;

  private BlockSelection(@NotNull DiffLayout layout, @NotNull BitSet visible) {
    this.layout = layout;
    this.visible = visible;
  }

  @NotNull
  static BlockSelection create(@NotNull DiffLayout layout, @Nullable List blocks, boolean ignoreWhitespace, @NotNull CompactSettings settings) {
    int rows = layout.lineCount();
    BitSet visible = new BitSet(rows);
    if (blocks == null || blocks.isEmpty()) {
      visible.set(0, rows);
      return new BlockSelection(layout, visible);
    }
    int context = settings.getCompactContext();
    for (int row = 0; row < rows; row++) {
      if (isChanged(layout, row, ignoreWhitespace)) {
        visible.set(Math.max(0, row - context), Math.min(rows, row + context + 1));
      }
    }
    // a collapsed run shorter than the minimum size is not worth hiding
    int row = 0;
    while (row < rows) {
      int start = visible.nextClearBit(row);
      if (start >= rows) {
        break;
      }
      int end = Math.min(rows, visible.nextSetBit(start) < 0 ? rows : visible.nextSetBit(start));
      if (end - start < settings.getCompactMinSize()) {
        visible.set(start, end);
      }
      row = end;
    }
    return new BlockSelection(layout, visible);
  }

  private static boolean isChanged(@NotNull DiffLayout layout, int row, boolean ignoreWhitespace) {
    if (layout.blockAt(row) == null) {
      return false;
    }
    if (!ignoreWhitespace || layout.lineNumber(row, DiffSide.LEFT) < 0 || layout.lineNumber(row, DiffSide.RIGHT) < 0) {
      return true;
    }
    return !stripWhitespace(layout.lineText(row, DiffSide.LEFT)).equals(stripWhitespace(layout.lineText(row, DiffSide.RIGHT)));
  }

  private static String stripWhitespace(String text) {
    return text.replaceAll("\\s+", "");
  }

  /**
   * A selection that also shows the rows from {@code from} to {@code to} (inclusive), given as lines of the
   * anchor's side, or as rows for a unified anchor.
   */
  @NotNull
  BlockSelection withRange(int from, int to, @NotNull ActionKind anchor) {
    int first = toRow(from, anchor);
    int last = toRow(to, anchor);
    BitSet next = (BitSet) visible.clone();
    next.set(Math.max(0, Math.min(first, last)), Math.min(layout.lineCount(), Math.max(first, last) + 1));
    return new BlockSelection(layout, next);
  }

  private int toRow(int index, @NotNull ActionKind anchor) {
    if (anchor == ActionKind.left) {
      return layout.layoutIndex(index, DiffSide.LEFT);
    }
    if (anchor == ActionKind.right) {
      return layout.layoutIndex(index, DiffSide.RIGHT);
    }
    return index;
  }

  boolean isKeyVisible(int row) {
    return row < 0 || row >= layout.lineCount() || visible.get(row);
  }
}
