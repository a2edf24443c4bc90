/*
 * Tracks the latest value assigned to the "eol" attribute while keys are visited in order.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EolAttribute extends AbstractAttributeHandler {
  private @Nullable String myValue;

  public EolAttribute() {
    super("eol");
  }

  @Override
  public boolean accept(@NotNull GitAttribute key, @Nullable ContextRef path) {
    // Any other key returns true. "-eol" clears the value, and a null value ("!eol") keeps the
    // previous one.
    if (!"eol".equals(key.getName())) return true;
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

  public void reset() {
    myValue = null;
  }
}
