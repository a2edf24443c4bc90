package norterex;

import java.util.BitSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The displayed lines of one view of a diff (left, right or combined): per line its kind, row, text and extra data,
 * and the mappings between displayed lines, rows (keys) and the lines of each side.
 */
final class SideLayout {
  final int lineCount;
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
  @Nullable
  final int[] leftToLineNo;
  @Nullable
  final int[] rightToLineNo;
  @NotNull
  final BitSet keyVisibility;
  @Nullable
  final DiffAnchorMap anchorMap;

  SideLayout(int lineCount, @NotNull LineKind[] kinds, @NotNull int[] contexts, @NotNull int[] lineNoToKey, @NotNull int[] keyToLineNo,
             @NotNull String[] lines, @NotNull Object[] aux, @Nullable int[] leftToLineNo, @Nullable int[] rightToLineNo,
             @NotNull BitSet keyVisibility, @Nullable DiffAnchorMap anchorMap) {
    this.lineCount = lineCount;
    this.kinds = kinds;
    this.contexts = contexts;
    this.lineNoToKey = lineNoToKey;
    this.keyToLineNo = keyToLineNo;
    this.lines = lines;
    this.aux = aux;
    this.leftToLineNo = leftToLineNo;
    this.rightToLineNo = rightToLineNo;
    this.keyVisibility = keyVisibility;
    this.anchorMap = anchorMap;
  }
}
