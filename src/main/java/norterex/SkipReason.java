/*
 * Skip reasons as shared constant instances with numeric codes: binary file is 0 and too many
 * perfect matches is 1. The protected constructor lets subclasses define more reasons.
 */
package norterex;

public class SkipReason {
  public static final SkipReason BINARY_FILE = new SkipReason("binaryFile", 0);
  public static final SkipReason TOO_MANY_PERFECT_MATCHES = new SkipReason("tooManyPerfectMatches", 1);
  private final String name;
  private final int code;

  protected SkipReason(String name, int code) {
    this.name = name;
    this.code = code;
  }

  public int getCode() {
    return this.code;
  }
}
