/*
 * Splits lines into fragments and marks which fragments differ between two lines. split gives each
 * fragment a key that depends on the whitespace mode, and markChanged aligns two fragment arrays
 * by a longest common subsequence of those keys, so whitespace the mode ignores compares equal.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Splits the lines of a text into fragments: words, runs of whitespace and single other characters.
 */
final class Fragmenter {
  private Fragmenter() {
  }

  @NotNull
  static FragmentRow[][] split(@NotNull LineList lines, @NotNull WhitespaceMode whitespaceMode) {
    final FragmentRow[][] result = new FragmentRow[lines.size()][];
    for (int i = 0; i < result.length; i++) {
      result[i] = splitLine(lines.get(i), whitespaceMode);
    }
    return result;
  }

  /**
   * Marks the fragments of both sides that are outside a longest common subsequence of their keys; when the sides have
   * more than the limit of fragment pairs, all fragments count as changed.
   */
  static void markChanged(@NotNull FragmentRow[] left, @NotNull FragmentRow[] right, @NotNull boolean[] leftChanged, @NotNull boolean[] rightChanged, long limit) {
    // The table below needs (left+1)*(right+1) ints. The product is taken as long because, for
    // example, 50000 by 50000 fragments would overflow int before the comparison.
    if ((long) left.length * right.length > limit) {
      Arrays.fill(leftChanged, true);
      Arrays.fill(rightChanged, true);
      return;
    }
    final int[][] common = new int[left.length + 1][right.length + 1];
    for (int i = left.length - 1; i >= 0; i--) {
      for (int j = right.length - 1; j >= 0; j--) {
        // common[i][j] is the length of the longest common subsequence of left[i..] and
        // right[j..]; the extra last row and column stay zero.
        common[i][j] = left[i].key.equals(right[j].key) ? common[i + 1][j + 1] + 1 : Math.max(common[i + 1][j], common[i][j + 1]);
      }
    }
    int i = 0;
    int j = 0;
    while (i < left.length && j < right.length) {
      if (left[i].key.equals(right[j].key)) {
        i++;
        j++;
      } else if (common[i + 1][j] >= common[i][j + 1]) {
        leftChanged[i++] = true;
      } else {
        rightChanged[j++] = true;
      }
    }
    // Whatever is left on one side after the other side is used up has no partner.
    Arrays.fill(leftChanged, i, left.length, true);
    Arrays.fill(rightChanged, j, right.length, true);
  }

  @NotNull
  private static FragmentRow[] splitLine(@NotNull String line, @NotNull WhitespaceMode whitespaceMode) {
    int length = line.length();
    while (length > 0 && (line.charAt(length - 1) == '\n' || line.charAt(length - 1) == '\r')) {
      length--;
    }
    // trailing is the index where trailing whitespace starts after the line break is cut off; for
    // "ab  \n" it is 2, so the blank fragment at 2 counts as trailing.
    final int trailing = line.substring(0, length).stripTrailing().length();
    final List<FragmentRow> fragments = new ArrayList<>();
    int start = 0;
    while (start < length) {
      final char c = line.charAt(start);
      int end = start + 1;
      if (Character.isWhitespace(c)) {
        while (end < length && Character.isWhitespace(line.charAt(end))) {
          end++;
        }
      } else if (Character.isLetterOrDigit(c) || c == '_') {
        while (end < length && (Character.isLetterOrDigit(line.charAt(end)) || line.charAt(end) == '_')) {
          end++;
        }
      }
      final String text = line.substring(start, end);
      fragments.add(new FragmentRow(start, end, text, keyOf(text, start >= trailing, whitespaceMode)));
      start = end;
    }
    return fragments.toArray(new FragmentRow[0]);
  }

  @NotNull
  private static String keyOf(@NotNull String text, boolean trailing, @NotNull WhitespaceMode whitespaceMode) {
    if (!text.isBlank()) {
      return text;
    }
    // Blank fragments get their key by mode: Trailing blanks trailing runs, Changes also turns
    // inner runs into one space, and All blanks every run.
    return switch (whitespaceMode) {
      case None -> text;
      case Trailing -> trailing ? "" : text;
      case Changes -> trailing ? "" : " ";
      case All -> "";
    };
  }
}
