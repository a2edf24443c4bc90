/*
 * Passes notice requests straight to Dialogs.showNotice. The key names the notice that can be
 * turned off, and details may be null. The markup flag is passed on unchanged, and the second
 * method also forwards any argument items.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Notices about an operation that can be turned off under their key.
 */
public final class NoticeDialogs {
    private NoticeDialogs() {
    }

    public static void showNotice(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                  boolean markup, @NotNull UiContext uiContext) {
        Dialogs.showNotice(key, title, message, details, markup, uiContext);
    }

    public static void showNoticeWithArgs(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                          boolean markup, @NotNull UiContext uiContext, @NotNull ArgumentItem... items) {
        Dialogs.showNotice(key, title, message, details, markup, uiContext, items);
    }
}
