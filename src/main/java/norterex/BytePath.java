package norterex;

import java.util.Arrays;

public class BytePath {
  private static final boolean checkEnabled = DebugFlags.isEnabled();

  private final byte[] emptyBytes = new byte[0];
  public byte[] parent;
  public byte[] name;

  public void parse(byte[] source, int offset, int len) {
    Assertions.check(source.length == 0 || source[0] != '/');
    for (int i = offset + len - 1; i >= offset; --i) {
      if (source[i] ==  '/') {
        this.parent = Arrays.copyOfRange(source, offset, i);
        this.name = Arrays.copyOfRange(source, i + 1, offset + len);
        return;
      }
    }

    this.parent = this.emptyBytes;
    this.name = Arrays.copyOfRange(source, offset, offset + len);
    Assertions.check(parent.length == 0 || parent[parent.length - 1] != '/');
  }

  int indexOfSlash(int offset) {
    for (int i = offset; i < this.parent.length; ++i) {
      if (this.parent[i] == '/') {
        return i;
      }
    }
    return -1;
  }

  void setParent(byte[] parent) {
    if (BytePath.checkEnabled) {
      Assertions.check(Arrays.equals(parent, this.parent));
    }
    this.parent = parent;
  }
}
