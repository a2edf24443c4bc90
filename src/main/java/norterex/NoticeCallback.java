package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Is told when a notice was dismissed, snoozed or shown again, to update the notice area and keep the state.
 */
public interface NoticeCallback {
    void noticeChanged(@NotNull ActionItem notice);
}
