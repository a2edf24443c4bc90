package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Applies the styles of the views to controls.
 */
public final class ControlStyles {
    private ControlStyles() {
    }

    /** Shows the control's text in the color of secondary information. */
    public static void applySecondaryStyle(@NotNull Control control) {
        control.setForeground(ColorPalette.SECONDARY);
    }

    /** Gives the control the background color. */
    public static void apply(@NotNull Control control, @NotNull Color background) {
        control.setBackground(background);
    }
}
