package norterex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The styling of the user interface: the colors of the theme by their keys, the style bits the custom controls were
 * created with and the roles that controls take in the theme.
 */
public final class UiTheme {
    private static final String ROLE_KEY = "theme.role";
    /**
     * Both maps are guarded by the class lock, which the static synchronized methods and the block
     * in apply share.
     */
    private static final Map<String, Color> colors = new HashMap<>();
    private static final Map<String, Integer> styles = new HashMap<>();
    @Nullable
    private static ThemeColors systemColors;

    private UiTheme() {
    }

    public static synchronized void putColor(@NotNull String key, @NotNull Color color) {
        colors.put(key, color);
    }

    /**
     * The color of the theme for the key; keys the theme does not know get the system's color of lists.
     */
    @NotNull
    public static synchronized Color getColor(@NotNull String key, @NotNull Display display) {
        final Color color = colors.get(key);
        // A disposed color is passed over, as if the key were unknown.
        if (color != null && !color.isDisposed()) {
            return color;
        }
        // Loaded once, for the first display asked, and then kept for every later display.
        if (systemColors == null) {
            systemColors = SystemColors.get(display);
        }
        final Color systemColor = systemColors.getColor(key);
        if (systemColor != null) {
            return systemColor;
        }
        // Keys ending in ".back", "background" or "Background" get the list background; every
        // other key gets the list foreground.
        return display.getSystemColor(key.endsWith(".back") || key.endsWith("background") || key.endsWith("Background")
                ? SWT.COLOR_LIST_BACKGROUND : SWT.COLOR_LIST_FOREGROUND);
    }

    public static synchronized void register(@NotNull String name, int style) {
        styles.put(name, style);
    }

    public static synchronized int getStyle(@NotNull String name) {
        // Names never registered get SWT.NONE.
        return styles.getOrDefault(name, SWT.NONE);
    }

    /**
     * Gives the control a role of the theme and the colors the theme has for it.
     */
    public static void setRole(@NotNull String role, @NotNull Control control) {
        control.setData(ROLE_KEY, role);
        apply(role, control);
    }

    @Nullable
    public static String getRole(@NotNull Control control) {
        return (String) control.getData(ROLE_KEY);
    }

    /**
     * Applies the colors of the role to the control; the role "inherit" lets the control and its children take the
     * background of their parent.
     */
    public static void apply(@NotNull String role, @NotNull Control control) {
        // The control clears its own background so the parent's shows through; a composite forces
        // the same on its children.
        if ("inherit".equals(role)) {
            if (control instanceof Composite composite) {
                composite.setBackgroundMode(SWT.INHERIT_FORCE);
            }
            control.setBackground(null);
            return;
        }
        final Color background;
        final Color foreground;
        // Read under the class lock; the SWT calls below are made outside it.
        synchronized (UiTheme.class) {
            background = colors.get(role + ".background");
            foreground = colors.get(role + ".foreground");
        }
        if (background != null) {
            control.setBackground(background);
            if (control instanceof Composite composite) {
                // Children that take their parent's background by default then show the role's
                // color. A role without colors leaves the control unchanged.
                composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
            }
        }
        if (foreground != null) {
            control.setForeground(foreground);
        }
    }
}
