package norterex;

import org.eclipse.swt.SWT;

/**
 * The modifier and key codes that command shortcuts are made of.
 */
public final class KeyModifiers {
    /** Command on macOS, Ctrl elsewhere. */
    public static final int PRIMARY = SWT.MOD1;
    /** The key that deletes: Backspace on macOS, Delete elsewhere. */
    public static final int DELETE_KEY = OsUtil.isMac() ? SWT.BS : SWT.DEL;

    /**
     * Holds constants only, so it is never instantiated.
     */
    private KeyModifiers() {
    }
}
