package norterex;

public interface ObjectId extends Comparable {
  String name();

  int getHash();

  int getIndex();

  void copyTo(byte[] aBuf, int aOffset);

  int prefixCompare(byte[] aBuf, int aOffset);
}
