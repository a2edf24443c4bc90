/*
 * Holds one static helper that joins several arrays into a single new array.
 */
package norterex;

import java.lang.reflect.Array;

import org.jetbrains.annotations.NotNull;

final class ArrayUtil {
  private ArrayUtil() {
  }

  /** The elements of all arrays, one after the other. */
  @SuppressWarnings("unchecked")
  @NotNull
  static <T> T[] concat(@NotNull T[][] arrays) {
    int length = 0;
    for (T[] array : arrays) {
      length += array.length;
    }
    // The element type is taken from the runtime class of the outer array, so String[][] gives a
    // String[] result despite erasure. An empty outer array yields an empty array of that type.
    final T[] result = (T[]) Array.newInstance(arrays.getClass().getComponentType().getComponentType(), length);
    int pos = 0;
    for (T[] array : arrays) {
      System.arraycopy(array, 0, result, pos, array.length);
      pos += array.length;
    }
    return result;
  }
}
