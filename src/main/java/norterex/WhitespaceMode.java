package norterex;

/**
 * Which whitespace differences a diff ignores when it compares lines.
 */
public enum WhitespaceMode {
  None,
  Trailing,
  Changes,
  All
}
