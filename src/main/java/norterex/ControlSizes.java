package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Fixes the size of controls to the size of their current content, so that later changes of it do not change the
 * layout.
 */
public final class ControlSizes {
    static final String KEY = "norterex.fixedSize";

    private ControlSizes() {
    }

    public static void fixSize(@NotNull Control control) {
        final Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        control.setData(KEY, size);
        final Object layoutData = control.getLayoutData();
        if (layoutData instanceof GridData gridData) {
            gridData.widthHint = size.x;
            gridData.heightHint = size.y;
        }
        control.setSize(size);
    }

    /** The fixed size of the control, else the size its content asks for. */
    @NotNull
    public static Point getSize(@NotNull Control control) {
        return control.getData(KEY) instanceof Point size ? new Point(size.x, size.y) : control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    }
}
