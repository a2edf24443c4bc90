/*
 * Immutable sequence of ints: append copies the array, and isLexGreater orders two levels element
 * by element.
 */
package norterex;

import java.util.Arrays;

class MergeLevel {
  private final int[] elements;

  protected static MergeLevel empty() {
    return new MergeLevel(new int[0]);
  }

  protected static MergeLevel append(
      MergeLevel level, int value) {
    int[] newElements = Arrays.copyOf(level.elements, level.elements.length + 1);
    newElements[newElements.length - 1] = value;
    return new MergeLevel(newElements);
  }

  /**
   * The first differing element decides. If one level is a prefix of the other, the shorter counts
   * as greater: [1,2] beats [1,2,0], and [2] beats [1,5].
   */
  protected static boolean isLexGreater(
      MergeLevel a, MergeLevel b) {
    for (int i = 0; i < Math.min(a.elements.length, b.elements.length); i++) {
      int aOrd = a.elements[i];
      int bOrd = b.elements[i];
      if (aOrd > bOrd) {
        return true;
      }
      if (aOrd < bOrd) {
        return false;
      }
    }
    return a.elements.length < b.elements.length;
  }

  private MergeLevel(int[] elements) {
    this.elements = elements;
  }

  @Override
  public String toString() {
    return Arrays.toString(elements);
  }
}
