package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * The commands of every window: close, minimize and zoom.
 */
public final class WindowCommands {
    public static final String CLOSE = "window.close";
    public static final String MINIMIZE = "window.minimize";
    public static final String ZOOM = "window.zoom";
    public static final String FULL_SCREEN = "window.fullScreen";
    /** Only the macOS windows have a full screen mode of their own. */
    public static final boolean FULL_SCREEN_SUPPORTED = OsUtil.isMac();
    public static final int CLOSE_MODIFIERS = SWT.MOD1;
    public static final int CLOSE_KEY = 'w';

    private WindowCommands() {
    }

    /** Registers the commands besides Close. */
    public static void registerAll(@NotNull CommandRegistry registry) {
        registry.register(MINIMIZE, Translations.translate("Minimize")).setShortcuts(SWT.NONE, 0, SWT.MOD1, 'm');
        registry.register(ZOOM, Translations.translate("Zoom"));
        if (FULL_SCREEN_SUPPORTED) {
            registry.register(FULL_SCREEN, Translations.translate("Enter Full Screen")).setShortcuts(SWT.NONE, 0, SWT.MOD1 | SWT.CTRL, 'f');
        }
    }
}
