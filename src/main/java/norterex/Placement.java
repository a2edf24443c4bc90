/*
 * Three relative positions: before, at and after.
 */
package norterex;

public enum Placement {
  before,
  at,
  after;
}
