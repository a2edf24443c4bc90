/*
 * Mutable per-stream record of responses-API progress; -1 means nothing seen yet.
 */
package norterex;

public class StreamState {
  final StringBuilder text = new StringBuilder();
  long lastSequence = -1L;
  String messageItemId;
  long outputIndex = -1L;
}
