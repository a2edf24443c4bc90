/*
 * Thrown when a cache file's size or timestamp changed since it was last recorded.
 */
package norterex;

import java.io.IOException;

public class CacheConcurrentModificationException extends IOException {

  public CacheConcurrentModificationException(String message) {
    super(message);
  }

}
