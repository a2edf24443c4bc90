/*
 * Finds the changed blocks between two line sequences by splitting them recursively. compute runs
 * diff on the whole range, diff trims equal lines from both ends, and middleSnake looks for a
 * point on a shortest edit path to split the rest. A range that can't be split goes whole to
 * addBlock, which merges blocks that touch; this happens when one side is empty, the search gave
 * up or the split lies on a corner. The blocks list holds the state of one compute call.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A line diff (Myers' algorithm in linear space) that checks for cancellation while it searches. With {@link Tuning#FAST}
 * a range that needs more than the limit of changes becomes one changed block.
 */
final class CancelableDiff {
  interface CancelCheck {
    void check() throws CancelledException;
  }

  @NotNull
  private final LinePair lines;
  @NotNull
  private final Tuning tuning;
  @NotNull
  private final CancelCheck cancelCheck;
  /**
   * The largest edit distance middleSnake explores in FAST mode before it gives up and the range
   * is taken whole.
   */
  private final int limit;
  private final List<SequenceBlock> blocks = new ArrayList<>();

  CancelableDiff(@NotNull LinePair lines, @NotNull Tuning tuning, @NotNull CancelCheck cancelCheck, int limit) {
    this.lines = lines;
    this.tuning = tuning;
    this.cancelCheck = cancelCheck;
    this.limit = limit;
  }

  /** The changed blocks, ordered by their lines. */
  @NotNull
  List<SequenceBlock> compute() throws CancelledException {
    blocks.clear();
    diff(0, lines.leftSize(), 0, lines.rightSize());
    // Returns a copy, so the next compute, which clears blocks, leaves the returned list
    // unchanged.
    return List.copyOf(blocks);
  }

  private void diff(int aLo, int aHi, int bLo, int bHi) throws CancelledException {
    while (aLo < aHi && bLo < bHi && lines.isSame(aLo, bLo)) {
      aLo++;
      bLo++;
    }
    while (aLo < aHi && bLo < bHi && lines.isSame(aHi - 1, bHi - 1)) {
      aHi--;
      bHi--;
    }
    if (aLo == aHi || bLo == bHi) {
      addBlock(aLo, aHi, bLo, bHi);
      return;
    }
    int[] split = middleSnake(aLo, aHi, bLo, bHi);
    // A split on a corner of the range would recurse into the same range again without end, so the
    // range is taken whole instead.
    if (split == null || split[0] == aLo && split[1] == bLo || split[0] == aHi && split[1] == bHi) {
      addBlock(aLo, aHi, bLo, bHi);
      return;
    }
    diff(aLo, split[0], bLo, split[1]);
    diff(split[0], aHi, split[1], bHi);
  }

  // a point on a shortest edit path through the range, null when the search exceeds the limit
  private int[] middleSnake(int aLo, int aHi, int bLo, int bHi) throws CancelledException {
    int n = aHi - aLo;
    int m = bHi - bLo;
    int delta = n - m;
    boolean odd = (delta & 1) != 0;
    int max = (n + m + 1) / 2;
    int off = max + 1;
    // Diagonal k = x - y is stored at index off + k; with k in -max..max, the reads at k - 1 and k
    // + 1 stay within the 2 * max + 3 slots.
    int[] forward = new int[2 * max + 3];
    int[] backward = new int[2 * max + 3];
    for (int d = 0; d <= max; d++) {
      cancelCheck.check();
      if (tuning == Tuning.FAST && d > limit) {
        return null;
      }
      for (int k = -d; k <= d; k += 2) {
        int x = k == -d || k != d && forward[off + k - 1] < forward[off + k + 1] ? forward[off + k + 1] : forward[off + k - 1] + 1;
        int y = x - k;
        while (x < n && y < m && lines.isSame(aLo + x, bLo + y)) {
          x++;
          y++;
        }
        forward[off + k] = x;
        int back = delta - k;
        // With an odd size difference the two paths can first meet during the forward pass; with
        // an even one, during the backward pass.
        if (odd && back >= -(d - 1) && back <= d - 1 && x + backward[off + back] >= n) {
          return new int[]{aLo + x, bLo + y};
        }
      }
      for (int k = -d; k <= d; k += 2) {
        int x = k == -d || k != d && backward[off + k - 1] < backward[off + k + 1] ? backward[off + k + 1] : backward[off + k - 1] + 1;
        int y = x - k;
        while (x < n && y < m && lines.isSame(aHi - 1 - x, bHi - 1 - y)) {
          x++;
          y++;
        }
        backward[off + k] = x;
        int fwd = delta - k;
        if (!odd && fwd >= -d && fwd <= d && x + forward[off + fwd] >= n) {
          return new int[]{aHi - x, bHi - y};
        }
      }
    }
    return null;
  }

  private void addBlock(int aLo, int aHi, int bLo, int bHi) {
    if (aLo == aHi && bLo == bHi) {
      return;
    }
    if (!blocks.isEmpty()) {
      SequenceBlock last = blocks.getLast();
      // Ends are inclusive, so an empty side has to = from - 1, and blocks that touch on both
      // sides merge. For example, [a, b, c] against [a, x, c] first adds (1..1, 1..0) for b and
      // then (2..1, 1..1) for x; the second extends the first to (1..1, 1..1).
      if (last.getLeftTo() + 1 == aLo && last.getRightTo() + 1 == bLo) {
        blocks.set(blocks.size() - 1, new SequenceBlock(last.getLeftFrom(), aHi - 1, last.getRightFrom(), bHi - 1));
        return;
      }
    }
    blocks.add(new SequenceBlock(aLo, aHi - 1, bLo, bHi - 1));
  }
}
