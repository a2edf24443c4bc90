/*
 * Exposes the current value of an InfoCache owned by each Lookup.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class Lookup {
  @NotNull
  private final InfoCache cache = new InfoCache();

  public InfoValue getInfo() {
    return this.cache.getValue();
  }
}
