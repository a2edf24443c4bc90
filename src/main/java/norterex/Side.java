/*
 * Two fixed instances, TOP and BOTTOM, each with a label returned by toString and a distinct
 * single-bit value, 1 and 2.
 */
package norterex;

public final class Side {
  public static final Side TOP = new Side("top", 0x01);
  public static final Side BOTTOM = new Side("bottom", 0x02);

  private final String label;
  private final int value;

  private Side(String label, int value) {
    this.label = label;
    this.value = value;
  }

  @Override
  public String toString() {
    return label;
  }

  public int getValue() {
    return value;
  }
}
