/*
 * Listener that keeps the last model and notify flag it received. getValue returns that model and
 * throws IllegalStateException if accept has not run yet; accept rejects a null model with
 * IllegalArgumentException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class StateHolder implements StateListener {
  private RepositoryModel value;
  private boolean flag;

  @Override
  public void accept(@NotNull RepositoryModel model, boolean updateNotify) {
    if (model == null) {
      reportNull(0);
    }

    this.value = model;
    this.flag = updateNotify;
  }

  @NotNull
  public RepositoryModel getValue() {
    RepositoryModel result = this.value;
    if (result == null) {
      reportNull(1);
    }

    return result;
  }

  /**
   * Index 1 is the getValue return check; index 0 reports the model argument of accept.
   */
  private static void reportNull(int i) {
    String msg;
    switch (i) {
      case 1:
        msg = "@NotNull method must not return null";
        break;
      default:
        msg = "Argument %s for @NotNull parameter must not be null";
    }

    int size;
    switch (i) {
      case 1:
        size = 0;
        break;
      default:
        size = 1;
    }

    Object[] args = new Object[size];
    switch (i) {
      case 1:
        break;
      default:
        args[0] = "0";
    }

    String text = String.format(msg, args);
    RuntimeException t;
    switch (i) {
      case 1:
        t = new IllegalStateException(text);
        break;
      default:
        t = new IllegalArgumentException(text);
    }

    throw t;
  }
}
