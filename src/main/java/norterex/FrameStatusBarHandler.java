/*
 * Forwards status text to the window's output status bar, dropping it once that widget is
 * disposed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The status bar of a working tree window.
 */
final class FrameStatusBarHandler implements StatusBarHandler {
    @NotNull
    private final WorkingTreeFrame frame;

    FrameStatusBarHandler(@NotNull WorkingTreeFrame frame) {
        this.frame = frame;
    }

    @Override
    public void setText(@Nullable String text) {
        // SWT throws when a disposed widget is used, so text that arrives after the window has
        // closed is ignored.
        if (!frame.outputStatusBar.isDisposed()) {
            frame.outputStatusBar.setText(text);
        }
    }
}
