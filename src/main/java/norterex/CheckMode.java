/*
 * Three checking levels; combine returns regular if any argument is regular, else assertions if
 * any argument is, else stop, which is also the result for no arguments.
 */
package norterex;

public enum CheckMode {
  regular,
  assertions,
  stop;

  public static CheckMode combine(CheckMode... modes) {
    boolean hasRegular = false;

    boolean hasAssertions = false;

    for (CheckMode mode : modes) {
      if (mode == regular) {
        hasRegular = true;
      } else if (mode == assertions) {
        hasAssertions = true;
      }
    }

    if (hasRegular) {
      return regular;
    } else {
      return hasAssertions ? assertions : stop;
    }
  }
}
