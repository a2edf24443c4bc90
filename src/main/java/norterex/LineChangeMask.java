/*
 * Computes which lines of a DiffLayout stay visible in a compacted diff, as a BitSet indexed by
 * layout line. create marks each block's lines on both sides with surrounding context, and
 * optionally every line that carries line data, then fills short gaps. That initial set is also
 * kept as the forced lines. withRange and withIncludedLines copy the bit set before changing it
 * and return a new mask, so neither modifies the receiver, and withIncludedLines keeps every
 * forced line included. getIncluded projects the layout mask back onto one side's line numbers.
 */
package norterex;

import java.util.BitSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LineChangeMask {
  private final BitSet includedLines;
  /**
   * Lines that withIncludedLines keeps set; empty when create used no blocks.
   */
  private final BitSet forcedLines;
  private final DiffLayout source;
  /**
   * Holds compactMinSize from create; withRange uses it as the gap-closing size.
   */
  private final int contextSize;

  public static LineChangeMask create(@NotNull DiffLayout source, @Nullable List blocks, boolean ignoreBlocks, @NotNull CompactSettings compactSettings) {
    int compactContext = compactSettings.getCompactContext();
    int compactMinSize = compactSettings.getCompactMinSize();
    BitSet includedLines = new BitSet(source.lineCount());
    BitSet forcedLines;
    // Lines are selected only when the flag is set and at least one block is given; otherwise
    // every layout line is included and nothing is forced.
    if (ignoreBlocks && blocks != null && !blocks.isEmpty()) {
      for (SequenceBlock block : (List<SequenceBlock>) blocks) {
        int leftStart = block.leftStart();
        int leftEnd = block.leftEnd();
        int rightStart = block.rightStart();
        int rightEnd = block.rightEnd();

        int leftLayoutMinIndex;
        int leftLayoutMaxIndex;
        // A block whose end is below its start is empty on this side, so the range spans the line
        // before and the line at the insertion point, clamped to the side. For example, start 5
        // and end 4 cover layoutIndex(4) through layoutIndex(5), and start 0 and end -1 cover only
        // layoutIndex(0).
        if (leftEnd < leftStart) {
          leftLayoutMinIndex = source.layoutIndex(Math.max(0, leftEnd), DiffSide.LEFT);
          leftLayoutMaxIndex = source.layoutIndex(Math.min(source.sideLineCount(DiffSide.LEFT) - 1, leftStart), DiffSide.LEFT) + 1;
        } else {
          leftLayoutMinIndex = source.layoutIndex(leftStart, DiffSide.LEFT);
          leftLayoutMaxIndex = source.layoutIndex(leftEnd, DiffSide.LEFT) + 1;
        }

        int rightLayoutMinIndex;
        int rightLayoutMaxIndex;
        if (rightEnd < rightStart) {
          rightLayoutMinIndex = source.layoutIndex(Math.max(0, rightEnd), DiffSide.RIGHT);
          rightLayoutMaxIndex = source.layoutIndex(Math.min(source.sideLineCount(DiffSide.RIGHT) - 1, rightStart), DiffSide.RIGHT) + 1;
        } else {
          rightLayoutMinIndex = source.layoutIndex(rightStart, DiffSide.RIGHT);
          rightLayoutMaxIndex = source.layoutIndex(rightEnd, DiffSide.RIGHT) + 1;
        }

        markRange(leftLayoutMinIndex, leftLayoutMaxIndex, source.lineCount(), compactContext, compactMinSize, includedLines);
        markRange(rightLayoutMinIndex, rightLayoutMaxIndex, source.lineCount(), compactContext, compactMinSize, includedLines);
      }

      // Without annotation compaction, each line with non-empty line data on either side is also
      // shown, with its context.
      if (!compactSettings.isCompactAnnotations()) {
        markChangedLines(source, compactContext, compactMinSize, includedLines, DiffSide.LEFT);
        markChangedLines(source, compactContext, compactMinSize, includedLines, DiffSide.RIGHT);
      }

      // The same BitSet object becomes the forced set; later masks clone includedLines before
      // changing it, so this set stays as built here.
      forcedLines = includedLines;
    } else {
      includedLines.set(0, source.lineCount(), true);
      forcedLines = new BitSet();
    }

    return new LineChangeMask(includedLines, forcedLines, source, compactMinSize);
  }

  private LineChangeMask(BitSet includedLines, BitSet forcedLines, DiffLayout source, int contextSize) {
    this.includedLines = includedLines;
    this.forcedLines = forcedLines;
    this.source = source;
    this.contextSize = contextSize;
  }

  public boolean isIncluded(int layoutLine) {
    return this.includedLines.get(layoutLine);
  }

  /**
   * Maps each side line to its layout line and copies that bit, giving a set indexed by side line
   * number.
   */
  public BitSet getIncluded(@NotNull DiffSide side) {
    int count = this.source.sideLineCount(side);
    BitSet sideIncluded = new BitSet(count);

    for(int line = 0; line < count; ++line) {
      int layoutLine = this.source.layoutIndex(line, side);
      sideIncluded.set(line, this.includedLines.get(layoutLine));
    }

    return sideIncluded;
  }

  /**
   * Adds a range given in left, right or unified layout coordinates to a copy of the mask. The end
   * is exclusive and is clamped to the line count of that coordinate space. Side ranges are
   * converted by mapping their first and last line through layoutIndex.
   */
  public LineChangeMask withRange(int actionRangeStart, int actionRangeEnd, ActionKind actionKind) {
    int sideCount;
    if (actionKind == ActionKind.left) {
      sideCount = this.source.sideLineCount(DiffSide.LEFT);
    } else if (actionKind == ActionKind.right) {
      sideCount = this.source.sideLineCount(DiffSide.RIGHT);
    } else {
      Assertions.assertTrue(actionKind == ActionKind.unified);
      sideCount = this.source.lineCount();
    }

    actionRangeEnd = Math.min(actionRangeEnd, sideCount);
    BitSet includedLines = (BitSet)this.includedLines.clone();
    int layoutStartLine;
    int layoutEndLine;
    if (actionKind == ActionKind.left) {
      layoutStartLine = this.source.layoutIndex(actionRangeStart, DiffSide.LEFT);
      layoutEndLine = this.source.layoutIndex(actionRangeEnd - 1, DiffSide.LEFT) + 1;
    } else if (actionKind == ActionKind.right) {
      layoutStartLine = this.source.layoutIndex(actionRangeStart, DiffSide.RIGHT);
      layoutEndLine = this.source.layoutIndex(actionRangeEnd - 1, DiffSide.RIGHT) + 1;
    } else {
      Assertions.assertTrue(actionKind == ActionKind.unified);
      layoutStartLine = actionRangeStart;
      layoutEndLine = actionRangeEnd;
    }

    // Context 0 leaves the range as given (start stays s, end stays e), so only the empty-range
    // widening and the gap closing by contextSize can add lines.
    markRange(layoutStartLine, layoutEndLine, this.source.lineCount(), 0, this.contextSize, includedLines);
    return new LineChangeMask(includedLines, this.forcedLines, this.source, this.contextSize);
  }

  /**
   * On a copy, sets the bit of each layout line that has a line on this side to that side line's
   * bit, ORed with the forced bit so forced lines stay included. Layout lines with no line on this
   * side keep their current bit.
   */
  public LineChangeMask withIncludedLines(@NotNull BitSet included, @NotNull DiffSide side) {
    int count = this.source.sideLineCount(side);
    BitSet sideIncluded = (BitSet)this.includedLines.clone();

    for(int line = 0; line < count; ++line) {
      int layoutLine = this.source.layoutIndex(line, side);
      sideIncluded.set(layoutLine, included.get(line) || this.forcedLines.get(layoutLine));
    }

    return new LineChangeMask(sideIncluded, this.forcedLines, this.source, this.contextSize);
  }

  /**
   * Sets the layout range [changedLayoutStart, changedLayoutEnd), widened by compactContext - 1
   * lines on each side within [0, layoutLineCount). With count 100 and context 3, the range [10,
   * 11) becomes [8, 13).
   */
  private static void markRange(int changedLayoutStart, int changedLayoutEnd, int layoutLineCount, int compactContext, int compactMinSize, BitSet result) {
    int start = Math.min(changedLayoutStart, Math.max(0, changedLayoutStart - compactContext + 1));
    int end = Math.max(changedLayoutEnd, Math.min(layoutLineCount, changedLayoutEnd + compactContext - 1));
    // An empty range that got no widening (context 0 or 1) is grown to the line above and the line
    // below, so at least one line is marked.
    if (start == end) {
      if (start > 0) {
        --start;
      }

      if (end < layoutLineCount) {
        ++end;
      }
    }

    result.set(start, end, true);
    // Close small gaps to neighbouring included ranges and to the document boundaries
    int adjacentStart = Math.max(0, start - compactMinSize);
    if (start > 0 && !result.get(start - 1) && anySet(adjacentStart, start, result) || start < compactMinSize) {
      result.set(adjacentStart, start, true);
    }

    int adjacentEnd = Math.min(layoutLineCount, end + compactMinSize);
    // Same rule after end: fills [end, end + compactMinSize) when line end is unset but that
    // window already holds a set line, or fills to the last line when end is within compactMinSize
    // of it.
    if (end < layoutLineCount - 1 && !result.get(end) && anySet(end, adjacentEnd, result) || end > layoutLineCount - compactMinSize) {
      result.set(end, adjacentEnd, true);
    }

  }

  /**
   * Linear scan of [startIncluded, endExcluded); an empty or reversed range yields false.
   */
  private static boolean anySet(int startIncluded, int endExcluded, BitSet bitSet) {
    for(int i = startIncluded; i < endExcluded; ++i) {
      if (bitSet.get(i)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Marks, with context, each layout line whose data array on this side is non-empty; result1 is
   * the mask being built.
   */
  private static void markChangedLines(@NotNull DiffLayout source, int compactContext, int compactMinSize, BitSet result1, @NotNull DiffSide side) {
    int count = source.sideLineCount(side);

    for(int line = 0; line < count; ++line) {
      int layoutLine = source.layoutIndex(line, side);
      if (source.lineData(layoutLine, side).length > 0) {
        markRange(layoutLine, layoutLine + 1, source.lineCount(), compactContext, compactMinSize, result1);
      }
    }

  }
}
