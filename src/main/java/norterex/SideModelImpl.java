/*
 * Holds the per-row arrays of one side of a diff together with its block index, change blocks,
 * anchors and layout. The constructor derives lineCounts, which maps each displayed row to a line
 * number on this side. A row that shows a line of the side gets that line. Any other row gets the
 * number after the last line seen, so filler rows point at the next real line.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The displayed lines of the left or right side of a diff.
 */
final class SideModelImpl implements SideDisplayModel {
  @NotNull
  final LineKind[] kinds;
  @NotNull
  final int[] contexts;
  @NotNull
  final int[] lineNoToKey;
  @NotNull
  final int[] keyToLineNo;
  @NotNull
  final String[] lines;
  @NotNull
  final Object[] aux;
  @NotNull
  final BlockIndex blockIndex;
  final boolean hasFeature;
  @NotNull
  final DiffSide side;
  @NotNull
  final List changeBlocks;
  @NotNull
  final DiffAnchorMap anchorMap;
  @NotNull
  final DiffLayout layout;
  // per displayed line: the number of lines of the side before it
  @NotNull
  final int[] lineCounts;

  SideModelImpl(@NotNull LineKind[] kinds, @NotNull int[] contexts, @NotNull int[] lineNoToKey, @NotNull int[] keyToLineNo, @NotNull String[] lines, @NotNull Object[] aux,
                @NotNull BlockIndex blockIndex, boolean hasFeature, @NotNull DiffSide side, @NotNull List changeBlocks, @NotNull DiffAnchorMap anchorMap, @NotNull DiffLayout layout) {
    this.kinds = kinds;
    this.contexts = contexts;
    this.lineNoToKey = lineNoToKey;
    this.keyToLineNo = keyToLineNo;
    this.lines = lines;
    this.aux = aux;
    this.blockIndex = blockIndex;
    this.hasFeature = hasFeature;
    this.side = side;
    this.changeBlocks = changeBlocks;
    this.anchorMap = anchorMap;
    this.layout = layout;
    // The extra last slot holds the number after the last line of the side.
    this.lineCounts = new int[lineNoToKey.length + 1];
    int next = 0;
    for (int row = 0; row < lineNoToKey.length; row++) {
      int key = lineNoToKey[row];
      // A negative key, or a negative result from the layout, means the row shows no line of this
      // side.
      int line = key >= 0 ? layout.lineNumber(key, side) : -1;
      lineCounts[row] = line >= 0 ? line : next;
      if (line >= 0) {
        next = line + 1;
      }
    }
    lineCounts[lineNoToKey.length] = next;
  }
}
