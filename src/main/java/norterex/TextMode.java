package norterex;

/**
 * The value of the text and eol attributes of a path: set, unset or "auto".
 */
public enum TextMode {
  TRUE, FALSE, AUTO
}
