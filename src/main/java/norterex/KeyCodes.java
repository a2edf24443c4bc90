package norterex;

import org.eclipse.swt.SWT;

/**
 * Keys of the platform: the primary modifier is Command on macOS and Ctrl elsewhere; rows are removed with
 * Backspace on macOS and Delete elsewhere.
 */
final class KeyCodes {
    static final int PRIMARY_MODIFIER = SWT.MOD1;
    static final int REMOVE_KEY = OsUtil.isMac() ? SWT.BS : SWT.DEL;

    private KeyCodes() {
    }
}
