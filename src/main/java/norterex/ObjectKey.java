package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * A lookup key plus an index; only the key counts for sameKey.
 */
public class ObjectKey
{
  /* package-private */final Object key;

  /* package-private */final int index;

  /**
   * Compares two keys for logical equality.
   * Null keys are interpreted as not being equal.
   */
  public static boolean sameKey(@Nullable ObjectKey key1, @Nullable ObjectKey key2)
  {
    // Null on either side, even on both, gives false; the index is ignored.
    return key1 != null && key2 != null ? Objects.equals(key1.key, key2.key) : false;
  }

  public ObjectKey(Object key, int index)
  {
    this.key = key;
    this.index = index;
  }
}
