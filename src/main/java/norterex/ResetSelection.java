package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What a reset command works on: the repository and commit to reset to, or nothing when the selection allows no reset.
 */
public class ResetSelection implements ActionSelection {
  @Nullable
  private final Object model;

  public ResetSelection(@Nullable Object model) {
    this.model = model;
  }

  @Nullable
  public Object getModel() {
    return model;
  }
}
