/*
 * Records whether the visited keys mark a path for the "lfs" filter and as lockable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LfsAttribute extends AbstractAttributeHandler {
  boolean lfsFilter;
  boolean lockable;

  public LfsAttribute() {
    super("filter", "lockable");
  }

  @Override
  public boolean accept(@NotNull GitAttribute key, @Nullable ContextRef path) {
    String name = key.getName();
    Logging.log(path, () -> "lfsCollector: ... check '" + name + "'");
    if ("filter".equals(name)) {
      RefValue value = key.getValue();
      // Only a value named "lfs" sets the flag. Any other filter, "-filter" or "!filter" clears
      // it, so the last filter key seen decides.
      lfsFilter = value != null && "lfs".equals(value.getRefName());
      Logging.log(path, () -> "lfsCollector: filter (lfs=" + lfsFilter + ")");
    }
    else if ("lockable".equals(name)) {
      // Only a plain "lockable" (SET) counts; "-lockable" and "!lockable" both clear it.
      lockable = key.getValue() == RefValue.SET;
      Logging.log(path, () -> "lfsCollector: lockable (lfs=" + lfsFilter + ")");
    }
    // Always returns true, whatever the key.
    return true;
  }

  public void reset() {
    lfsFilter = false;
    lockable = false;
  }
}
