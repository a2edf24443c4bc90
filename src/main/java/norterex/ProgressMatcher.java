/*
 * Follows one progress step whose lines begin with the pattern's text. It remembers the last
 * percentage reported and whether any matching line ended in ", done.".
 */
package norterex;

final class ProgressMatcher {

  private static final Logger log = LoggerFactory.getLogger("norterex.operation.progress");

  final ProgressNode pattern;
  private int percent;
  private boolean done;

  public ProgressMatcher(ProgressNode pattern) {
    this.pattern = pattern;
  }

  public boolean matchLine(String line) {
    if (!line.startsWith(pattern.text)) return false;

    // done is set from any line with the prefix, whether or not a percentage follows.
    if (line.endsWith(", done.")) done = true;

    String rest = StringUtil.normalize(line.substring(pattern.text.length()));
    StringBuilder builder = new StringBuilder(rest.length());
    boolean hasPercent = false;
    // Collects the leading digits after the prefix. Any other character stops the scan without a
    // percentage.
    for (int i = 0; i < rest.length(); i++) {
      char c = rest.charAt(i);
      if (c == '%') {
        hasPercent = true;
        break;
      }
      if (!Character.isDigit(c)) {
        break;
      }
      builder.append(c);
    }
    // Lines with the prefix but no "digits%" still count as a match and leave percent unchanged.
    if (!hasPercent) return true;

    // A bare "%" gives 0.
    int value = builder.length() > 0 ? Integer.parseInt(builder.toString()) : 0;
    if (value < 0) throw new IllegalBlockStateException("Could not parse line '" + line + "'");

    if (value > 100) {
      log.warn("Progress '" + value + "' reported.");
      value = 100;
    }
    percent = value;
    return true;
  }

  public boolean isDone() {
    return done;
  }

  public int getPercent() {
    return percent;
  }
}
