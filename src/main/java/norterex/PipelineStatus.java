/*
 * Pipeline states named in lower case, plus a constant other.
 */
package norterex;

public enum PipelineStatus {
  created,
  waiting_for_resource,
  preparing,
  pending,
  running,
  success,
  failed,
  canceled,
  skipped,
  manual,
  scheduled,
  canceling,
  waiting_for_callback,
  other
}
