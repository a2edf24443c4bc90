/*
 * Four named font variants: normal, big, bold, and both combined.
 */
package norterex;

public enum FontVariant {
  normal,
  big,
  bold,
  bigBold
}
