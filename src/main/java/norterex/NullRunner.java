/*
 * Runner base that always reports itself off; setOn leaves that unchanged and returns false.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class NullRunner extends AbstractRunner implements Switchable {
  protected NullRunner(@NotNull RepoRef settings) {
    super(settings);
    // Runs after super(settings), so AbstractRunner's constructor receives a null before this
    // check can throw.
    if (settings == null) {
      reportNull(0);
    }
  }

  @Override
  public boolean isOn() {
    return false;
  }

  @Override
  public boolean setOn(boolean on) {
    return false;
  }

  private static void reportNull(int i) {
    String msg = String.format("Argument %s for @NotNull parameter must not be null", "0");
    throw new IllegalArgumentException(msg);
  }
}
