package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Creates plain composites for dialog contents.
 */
public final class Composites {
    private Composites() {
    }

    @NotNull
    public static Composite create(@NotNull Composite parent) {
        return new Composite(parent, SWT.NONE);
    }

    /** A composite without margins and spacing that holds the parts of a window. */
    @NotNull
    public static Composite createContainer(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        composite.setLayout(layout);
        return composite;
    }
}
