package norterex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The colors that the operating system's theme gives the widgets; to be called in the UI thread.
 */
public final class SystemColors {
    private SystemColors() {
    }

    @NotNull
    public static ThemeColors get(@NotNull final Display display) {
        final Map<String, Color> colors = new HashMap<>();
        colors.put("table.background", display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        colors.put("table.foreground", display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
        return new ThemeColors(colors);
    }
}
