package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * The command that toggles the full screen mode of a window, with the shortcut the platform uses for it.
 */
public final class PlatformCommand {
    public static final String ID = "toggleFullScreen";
    public static final String LABEL = "Toggle Full Screen";
    @NotNull
    public static final KeyStroke SHORTCUT = OsUtil.isMac() ? KeyStroke.of(SWT.MOD1 | SWT.CTRL, 'f') : KeyStroke.of(SWT.NONE, SWT.F11);

    private PlatformCommand() {
    }
}
