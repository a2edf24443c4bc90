/*
 * Reads a control's current background straight from the widget, with no caching or conversion.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Colors taken from controls.
 */
final class Colors {
    private Colors() {
    }

    @NotNull
    static Color backgroundOf(@NotNull Control control) {
        return control.getBackground();
    }
}
