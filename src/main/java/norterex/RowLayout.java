/*
 * Stacks controls in a single-column grid on a composite, each taking the full width and centred
 * vertically. The constructor installs the borderless layout, so create has to run before any add.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Lays out fields below each other, each taking the width of the composite.
 */
public final class RowLayout {
    @NotNull
    private final Composite composite;

    private RowLayout(@NotNull Composite composite) {
        this.composite = composite;
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
    }

    @NotNull
    public static RowLayout create(@NotNull Composite composite) {
        return new RowLayout(composite);
    }

    @NotNull
    public RowLayout add(@NotNull LabeledField field) {
        // Lays out the parent of the field's control as the row, rather than the control itself.
        return add(field.getControl().getParent());
    }

    @NotNull
    public RowLayout add(@NotNull Control control) {
        if (control.getParent() != composite) {
            // Grid layout data only takes effect for direct children of the composite, so a
            // control from elsewhere is moved here first.
            control.setParent(composite);
        }
        control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return this;
    }
}
