package norterex;

/**
 * Helpers of comparators of table columns.
 */
final class VersionComparator {
  private VersionComparator() {
  }

  /** The result of an ascending comparison, turned around for a descending order. */
  static int withDirection(int compare, boolean ascending) {
    return ascending ? compare : -compare;
  }
}
