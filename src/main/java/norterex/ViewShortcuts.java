package norterex;

import org.eclipse.swt.SWT;

/**
 * The modifiers of the shortcuts that activate the views of a window with a digit key; the second ones apply on macOS.
 */
public final class ViewShortcuts {
    public static final int PRIMARY_MODIFIERS = SWT.ALT;
    public static final int SECONDARY_MODIFIERS = SWT.MOD1 | SWT.ALT;

    private ViewShortcuts() {
    }
}
