package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * CommitMessageManager calls these through UiThread.invoke with its callback executor.
 */
public interface CommitMessageListener {
  /**
   * Event for reporting a message to a UI element.
   * @param member - Message to report.
   */
  void onMessage(@Nullable String member);

  /**
   * Popup state changed.
   * @param state -   State of the popup.
   * @param messages - Combined messages of the enabled states. May be {@code null}.
   */
  void onStateChanged(boolean state, @Nullable String messages);
}
