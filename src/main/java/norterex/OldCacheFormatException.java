/*
 * I/O exception naming an outdated cache file format version in its message.
 */
package norterex;

import java.io.IOException;

public class OldCacheFormatException extends IOException {
  public OldCacheFormatException(int version) {
    super("Old file format '" + version + "'");
  }
}
