/*
 * Raised by PathPattern.unescape for a trailing unpaired backslash.
 */
package norterex;

public class PathSyntaxException extends GitException {
  public PathSyntaxException(String msg) {
    super(msg);
  }
}
