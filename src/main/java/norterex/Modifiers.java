package norterex;

import org.eclipse.swt.SWT;

/**
 * Modifier keys of key strokes: the primary one is Command on macOS and Ctrl elsewhere.
 */
public final class Modifiers {
    public static final int PRIMARY = SWT.MOD1;
    public static final int SHORTCUT = SWT.MOD1;

    private Modifiers() {
    }
}
