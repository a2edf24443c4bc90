/*
 * Selects the left side, the right side, or both.
 */
package norterex;

public enum SideSelection {
  left,
  right,
  both;
}
