/*
 * Kinds of node cache storage; each prints as its short label.
 */
package norterex;

public enum CacheStorage {
  DB("db"),

  GRAPH("graph");

  private final String label;

  CacheStorage(String label) {
    this.label = label;
  }

  @Override
  public String toString() {
    return label;
  }
}
