/*
 * Finds the changes between two token sequences with Myers' greedy shortest-edit search, then
 * walks back through saved copies of the diagonal array to turn the edit path into change ranges.
 * The comparator decides whether tokens are equal, and the settings cap the number of edit steps
 * searched. compute can drop white-space-only changes, and it returns null when the step limit or
 * the change count is exceeded.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The difference of two token sequences by Myers' algorithm.
 */
final class SequenceDiff {
   @NotNull
   private final TokenSequence left;
   @NotNull
   private final TokenSequence right;
   @NotNull
   private final TokenComparator comparator;

   private SequenceDiff(@NotNull TokenSequence left, @NotNull TokenSequence right, @NotNull TokenComparator comparator) {
      this.left = left;
      this.right = right;
      this.comparator = comparator;
   }

   @NotNull
   static SequenceDiff create(@NotNull TokenSequence left, @NotNull TokenSequence right, @NotNull TokenComparator comparator) {
      return new SequenceDiff(left, right, comparator);
   }

   /**
    * The changes, or null if finding them would cost more than the settings allow or there are more than maxChanges.
    * Changes of white space only are left out unless includeWhitespace.
    */
   @Nullable
   DiffResult compute(boolean includeWhitespace, @NotNull DiffSettings settings, int maxChanges) {
      final int n = left.size();
      final int m = right.size();
      // More than n + m steps are never needed, and the settings limit can cut that shorter, e.g.
      // n=3, m=4 and limit 5 give max 5.
      final int max = Math.min(n + m, settings.getLimits().getLimit());
      final int offset = max + 1;
      // v holds the furthest x reached on each diagonal k = x - y, shifted by offset so that k
      // from -max-1 to max+1 fits.
      final int[] v = new int[2 * max + 3];
      final List<int[]> trace = new ArrayList<>();
      int found = -1;
      for (int d = 0; d <= max && found < 0; d++) {
         // The copy is taken before step d changes v, so trace.get(d) holds the state after step
         // d-1, which the walk back needs.
         trace.add(v.clone());
         for (int k = -d; k <= d; k += 2) {
            // Continue from diagonal k+1 (moving down in y) at the lower edge or where that
            // diagonal got further, otherwise from k-1, moving right in x.
            int x = k == -d || k != d && v[offset + k - 1] < v[offset + k + 1] ? v[offset + k + 1] : v[offset + k - 1] + 1;
            int y = x - k;
            while (x < n && y < m && comparator.equals(left.get(x), right.get(y))) {
               x++;
               y++;
            }
            v[offset + k] = x;
            if (x >= n && y >= m) {
               found = d;
               break;
            }
         }
      }
      if (found < 0) {
         return null;
      }

      // walk back through the trace, collecting the edits as changes
      final List<Change> changes = new ArrayList<>();
      int x = n;
      int y = m;
      for (int d = found; d > 0; d--) {
         final int[] prev = trace.get(d);
         final int k = x - y;
         // Repeats the forward choice of predecessor so the walk follows the same path.
         final int prevK = k == -d || k != d && prev[offset + k - 1] < prev[offset + k + 1] ? k + 1 : k - 1;
         final int prevX = prev[offset + prevK];
         final int prevY = prevX - prevK;
         // Skips back over the run of matching tokens to where the single edit of step d ended.
         while (x > prevX && y > prevY) {
            x--;
            y--;
         }
         add(changes, prevX, x, prevY, y);
         x = prevX;
         y = prevY;
      }
      Collections.reverse(changes);

      final List<Change> result = new ArrayList<>();
      for (Change change : changes) {
         if (includeWhitespace || !isBlank(left, change.leftStart(), change.leftEnd()) || !isBlank(right, change.rightStart(), change.rightEnd())) {
            result.add(change);
         }
      }
      return result.size() > maxChanges ? null : new DiffResult(result);
   }

   // merges an edit with the change right after it (edits are collected backwards)
   private static void add(@NotNull List<Change> changes, int leftStart, int leftEnd, int rightStart, int rightEnd) {
      if (!changes.isEmpty()) {
         final Change last = changes.getLast();
         if (last.leftStart() == leftEnd && last.rightStart() == rightEnd) {
            changes.set(changes.size() - 1, new Change(leftStart, last.leftEnd(), rightStart, last.rightEnd()));
            return;
         }
      }
      changes.add(new Change(leftStart, leftEnd, rightStart, rightEnd));
   }

   private static boolean isBlank(@NotNull TokenSequence tokens, int from, int to) {
      return tokens.getText(from, to).isBlank();
   }
}
