/*
 * Three-valued flag whose toString gives lowercase false, true or inaccessible.
 */
package norterex;

enum TriState {
  FALSE("false"),
  TRUE("true"),
  INACCESSIBLE("inaccessible");

  private final String value;

  TriState(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return this.value;
  }
}
