/*
 * Numbers each distinct line text across both lists through one shared map, so isSame compares two
 * ints instead of two strings.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The two line lists a diff compares; equal lines share a number so that comparing them is cheap.
 */
final class LinePair {
  @NotNull
  final LineList left;
  @NotNull
  final LineList right;
  private final int[] leftIds;
  private final int[] rightIds;

  LinePair(@NotNull LineList left, @NotNull LineList right) {
    this.left = left;
    this.right = right;
    Map<String, Integer> ids = new HashMap<>();
    leftIds = number(left, ids);
    rightIds = number(right, ids);
  }

  private static int[] number(@NotNull LineList lines, @NotNull Map<String, Integer> ids) {
    int[] result = new int[lines.size()];
    for (int i = 0; i < result.length; i++) {
      // A new text gets the map's size before insertion as its id, so ids run 0, 1, 2, ... in
      // order of first appearance; e.g. left [a, b] and right [b, c] give left ids [0, 1] and
      // right ids [1, 2].
      result[i] = ids.computeIfAbsent(lines.get(i), line -> ids.size());
    }
    return result;
  }

  int leftSize() {
    return leftIds.length;
  }

  int rightSize() {
    return rightIds.length;
  }

  boolean isSame(int leftLine, int rightLine) {
    return leftIds[leftLine] == rightIds[rightLine];
  }
}
