/*
 * Small sorted array map from ObjectId to value, used for keys that share one ObjectIdMap slot.
 * Keys and values sit in parallel arrays in key order for binary search, with count marking the
 * used prefix. A null value removes its key.
 */
package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ObjectIdBucket {
  private final int capacity;

  private ObjectId[] keys;

  private Object[] values;

  int count;

  public ObjectIdBucket(int capacity) {
    this.capacity = capacity;

    keys = new ObjectId[capacity];
    values = new Object[capacity];
  }

  public @Nullable Object get(final ObjectId key) {
    if (count == 0) {
      return null;
    } else if (count == 1 && keys[0].equals(key)) {
      return values[0];
    }
    final int idx = Arrays.binarySearch(keys, 0, count, key);
    return idx >= 0 ? values[idx] : null;
  }

  /**
   * Returns true only when a new key is inserted; replacing a value or removing a key returns
   * false.
   */
  public boolean put(@NotNull final ObjectId key, @Nullable final Object value) {
    final int index = Arrays.binarySearch(keys, 0, count, key);
    if (index >= 0) {
      if (value == null) {
        System.arraycopy(keys, index + 1, keys, index, count - index - 1);
        System.arraycopy(values, index + 1, values, index, count - index - 1);
        --count;
        keys[count] = null;
        values[count] = null;
        return false;
      } else {
        keys[index] = key;
        values[index] = value;
      }
      return false;
    } else {
      if (value == null) {
        return false;
      }
      ensureCapacity(count + 1);
      // A miss is encoded as -(insertion point) - 1. For example, index -3 means insert at 2,
      // shifting entries 2..count-1 right by one.
      final int insertionPoint = -(index + 1);
      System.arraycopy(keys, insertionPoint, keys, insertionPoint + 1, count - insertionPoint);
      System.arraycopy(values, insertionPoint, values, insertionPoint + 1, count - insertionPoint);
      keys[insertionPoint] = key;
      values[insertionPoint] = value;
      ++count;
      return true;
    }
  }

  /**
   * Doubling once suffices because put asks for only one slot beyond count.
   */
  private void ensureCapacity(final int capacity) {
    if (values.length >= capacity) {
      return;
    }
    keys = Arrays.copyOf(keys, keys.length * 2);
    values = Arrays.copyOf(values, values.length * 2);
  }
}
