/*
 * Mutable batch of flag and state overrides that ConfigStore.applyOverrides hands to its backend;
 * the getters return read-only views of the live maps.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ValueOverrides {
  final private Map flags;
  final private Map states;

  ValueOverrides() {
    flags = new HashMap();
    states = new HashMap();
  }

  @NotNull
  public Map getFlags() {
    return Collections.unmodifiableMap(flags);
  }

  @NotNull
  public Map getStates() {
    return Collections.unmodifiableMap(states);
  }

  /**
   * A null newval is still stored as an entry, so the key counts as present with a null value
   * rather than absent.
   */
  public void setState(@NotNull RefTreeCategory dest, @Nullable Boolean newval) {
    states.put(dest, newval);
  }

  /**
   * Setting the same id again replaces its earlier value.
   */
  public void setFlag(@NotNull AnchorSpec id, boolean newval) {
    flags.put(id, newval);
  }
}
