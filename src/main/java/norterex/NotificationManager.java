package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows notices in the notification area and takes them away again.
 */
public interface NotificationManager extends NoticeCallback {
    void post(@NotNull ActionItem notice);

    /** Takes the notice away after the given delay in milliseconds. */
    void remove(@NotNull ActionItem notice, int delay);
}
