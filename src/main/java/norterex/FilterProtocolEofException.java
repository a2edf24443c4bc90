/*
 * Signals that the stream ended before any header byte of a packet.
 */
package norterex;

import java.io.IOException;

class FilterProtocolEofException extends IOException {
  public FilterProtocolEofException() {
    super("protocol error: no bytes read");
  }
}
