/*
 * Re-applies theme colors after a change: applyStyles visits every shell of the default display,
 * and apply walks each control tree depth first, calling UiTheme.apply on each control whose role
 * from UiTheme.getRole is among the requested ones.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Applies the colors of theme roles again to the controls of the open windows that have these roles.
 */
public final class ThemeHelper {
    private ThemeHelper() {
    }

    public static void applyStyles(@NotNull String... roles) {
        if (roles.length == 0) {
            return;
        }
        // Set.of throws on duplicate or null roles, so callers must pass each role once.
        final Set<String> names = Set.of(roles);
        for (Shell shell : Display.getDefault().getShells()) {
            apply(shell, names);
        }
    }

    private static void apply(@NotNull Control control, @NotNull Set<String> roles) {
        final String role = UiTheme.getRole(control);
        if (role != null && roles.contains(role)) {
            UiTheme.apply(role, control);
        }
        if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                apply(child, roles);
            }
        }
    }
}
