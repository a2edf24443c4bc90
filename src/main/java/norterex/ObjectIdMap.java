/*
 * Fixed-size hash table from ObjectId to value, indexed by the top bits of each key's hash. A slot
 * holds either one key with its value or, once a second distinct key arrives, an ObjectIdBucket in
 * the value array with the key entry cleared. get and put tell these cases apart by checking
 * whether the stored value is a bucket.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A simple map from objectID to some object.
 * Keys whose hash prefixes collide share a sorted bucket.
 */
public class ObjectIdMap {

  private final int shift;
  private final int mask;

  private final Object[] values;
  private final ObjectId[] keys;

  private final int bucketSize;
  private int size;

  public ObjectIdMap(int bits) {
    this(bits, 16);
  }

  /*package*/ ObjectIdMap(int bits, int bucketSize) {
    // Limiting bits to 1..30 keeps 1 << bits a positive array size. For example, bits 4 gives
    // shift 28 and mask 15, so hash 0xA0000000 maps to slot 10.
    Assertions.assertTrue(bits >= 1 && bits <= 30);
    this.shift = 32 - bits;
    this.mask = (1 << bits) - 1;
    this.bucketSize = bucketSize;
    keys = new ObjectId[1 << bits];
    values = new Object[1 << bits];
  }

  public @Nullable Object get(@NotNull final ObjectId key) {
    final int index = (hash(key) >>> shift) & mask;
    final Object value = values[index];
    if (value instanceof ObjectIdBucket) {
      return ((ObjectIdBucket) value).get(key);
    }
    return key.equals(keys[index]) ? value : null;
  }

  /**
   * @param key Id of key in ODB
   * @param value new value
   */
  public void put(@NotNull ObjectId key, @Nullable Object value) {
    final int index = (hash(key) >>> shift) & mask;
    final Object curValue = values[index];
    final ObjectId curKey = keys[index];
    if (curValue == null) {
      Assertions.assertTrue(curKey == null);
      values[index] = value;
      keys[index] = key;
    } else if (curValue instanceof ObjectIdBucket) {
      Assertions.assertTrue(curKey == null);
      final ObjectIdBucket bucket = (ObjectIdBucket) curValue;
      if (bucket.put(key, value)) {
        size += bucket.count - 1;
      }
    } else {
      // A null value clears the slot only if it holds this same key; otherwise nothing changes.
      if (value == null) {
        if (key.equals(curKey)) {
          values[index] = value;
          keys[index] = null;
        }
      } else {
        if (key.equals(curKey)) {
          values[index] = value;
        } else {
          Assertions.assertTrue(curKey != null);
          // A second distinct key moves both entries into a new bucket that starts with bucketSize
          // slots.
          final ObjectIdBucket bucket = new ObjectIdBucket(bucketSize);
          bucket.put(curKey, curValue);
          bucket.put(key, value);
          ++size;
          values[index] = bucket;
          keys[index] = null;
        }
      }
    }
  }

  private static int hash(final ObjectId key) {
    return key.getHash();
  }
}
