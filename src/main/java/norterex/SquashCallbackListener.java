/*
 * Confirming the squash dialog submits the reorder with a null message.
 */
package norterex;

import java.util.function.Consumer;

class SquashCallbackListener extends BackgroundTask {
  final Consumer callback;

  SquashCallbackListener(MoveAndSquashCommand moveAndSquashCommand, Consumer consumer) {
    this.callback = consumer;
  }

  @Override
  protected void onConfirm() {
    this.callback.accept(null);
  }
}
