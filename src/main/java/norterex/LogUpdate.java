package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * An update of the log: whether its refs and its graph changed, and what is then to be done on the UI thread.
 */
final class LogUpdate {
  private final boolean refsChanged;
  private final boolean graphChanged;
  @Nullable
  private final Result uiUpdate;

  LogUpdate(boolean refsChanged, boolean graphChanged, @Nullable Result uiUpdate) {
    this.refsChanged = refsChanged;
    this.graphChanged = graphChanged;
    this.uiUpdate = uiUpdate;
  }
}
