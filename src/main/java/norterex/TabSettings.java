package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * Where the windows show the tabs of their views, as the preferences tell.
 */
public final class TabSettings {
    @NotNull
    private final Preferences preferences;

    public TabSettings(@NotNull Preferences preferences) {
        this.preferences = preferences;
    }

    /** {@link SWT#BOTTOM} when the tabs are shown below their views, else {@link SWT#TOP}. */
    public int getLayout() {
        return preferences.getBoolean("bottom", false) ? SWT.BOTTOM : SWT.TOP;
    }
}
