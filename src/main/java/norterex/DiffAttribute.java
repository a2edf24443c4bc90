/*
 * Tracks the latest value assigned to the "diff" attribute while keys are visited in order.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DiffAttribute extends AbstractAttributeHandler {
  private @Nullable String myValue;

  public DiffAttribute() {
    super("diff");
  }

  @Override
  public boolean accept(@NotNull GitAttribute key, @Nullable ContextRef path) {
    // Any other key returns true, and a handled "diff" key returns false. A null value (the
    // "!diff" form) leaves the previous value as it was.
    if (!"diff".equals(key.getName())) return true;
    RefValue value = key.getValue();
    if (value == RefValue.UNSET) {
      myValue = null;
    }
    else if (value != null) {
      myValue = value.getRefName();
    }
    return false;
  }

  protected @Nullable String getValue() {
    return myValue;
  }

  /**
   * Clears the state so the same instance can collect for another path.
   */
  public void reset() {
    myValue = null;
  }
}
