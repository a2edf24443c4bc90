/*
 * Passes loading and error state on to the commit view panel as its status, while incoming message
 * text is dropped without effect.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Forwards state changes to the commit view.
 */
class MessageForwarder implements CommitMessageListener {

  final CommitViewPanel view;

  MessageForwarder(CommitViewPanel view) {
    this.view = view;
  }

  @Override
  public void onMessage(@Nullable String message) {
    // ignored
  }

  @Override
  public void onStateChanged(boolean loading, @Nullable String error) {
    view.setStatus(loading, error);
  }
}
