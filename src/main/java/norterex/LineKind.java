/*
 * Distinguishes the two kinds a line can have: text and meta.
 */
package norterex;

public enum LineKind {
  text,
  meta;
}
