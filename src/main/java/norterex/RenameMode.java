/*
 * Rename modes, each printing its own lower-case text, so IN_PLACE prints "in-place".
 */
package norterex;

public enum RenameMode {
  NONE("none"),
  SIMILARITY("similarity"),
  IN_PLACE("in-place"),
  CREATION("creation");

  private final String text;

  RenameMode(String text) {
    this.text = text;
  }

  @Override
  public String toString() {
    return this.text;
  }
}
