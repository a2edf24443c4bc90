package norterex;

public enum VmMatchKind {
  /** Manufacturer and name match the same type, or the type was detected otherwise or not at all. */
  regular("regular"),
  /** Only the manufacturer matched a type. */
  manufacturer("manufacturer"),
  /** Only the name matched a type. */
  name("name"),
  /** Manufacturer and name match different types; the manufacturer's type is used. */
  conflicting("conflicting");

  /**
   * The label equals the constant's name and is what `toString` returns.
   */
  private final String label;

  VmMatchKind(String label) {
    this.label = label;
  }

  @Override
  public String toString() {
    return label;
  }
}
