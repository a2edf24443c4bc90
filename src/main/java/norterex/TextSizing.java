/*
 * Measures a control's natural size and sets a given size as its grid layout hints.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Measures text controls and fixes the size the layout gives them.
 */
final class TextSizing {
    private TextSizing() {
    }

    @NotNull
    public static Point measure(@NotNull Control control) {
        // SWT.DEFAULT for both hints asks for the size with no width or height constraint.
        return control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    }

    public static void setSize(@NotNull Control control, @NotNull Point size) {
        // New layout data replaces any the control had; the control fills and grabs spare room in
        // both directions.
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = size.x;
        data.heightHint = size.y;
        control.setLayoutData(data);
    }
}
