/*
 * Contract for an object ID: hex name, hash, ordering, and raw-byte copying and comparison.
 */
package norterex;

public interface ObjectId extends Comparable, ShaNamed {
  String name();

  default String toHex() {
    return name();
  }

  int getHash();

  int getIndex();

  void copyTo(byte[] aBuf, int aOffset);

  int prefixCompare(byte[] aBuf, int aOffset);
}
