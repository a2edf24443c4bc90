/*
 * The three directions a SyncState can carry: ahead, behind, or neither.
 */
package norterex;

public enum SyncDirection {
  AHEAD, BEHIND, NONE;

}
