/*
 * Formats a count as a short signed label, capping anything above 99.
 */
package norterex;

public class DeltaFormat {

  public static String formatPositive(int count) {
    // For example, 5 gives +5 and 100 gives >99.
    if (count > 99) {
      return (">99");
    }

    return ("+" + count);
  }

  public static String formatNegative(int count) {
    // This method takes the magnitude: 7 gives -7 and 150 gives <99.
    if (count > 99) {
      return ("<99");
    }

    return ("-" + count);
  }

}
