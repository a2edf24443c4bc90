/*
 * Lays out controls in a single row. The row is a borderless composite whose grid layout starts
 * with no columns and gains one for each control or spacer added. The factories choose the gap
 * between cells, four or eight units scaled to the parent. Controls made under another parent are
 * moved into the row. After grow(), only the most recently added control takes the spare width.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * Puts controls side by side in one row of a form: icons with their text, a field or a text area.
 */
public final class FieldRow implements ControlProvider {
    private final Composite composite;
    private final int spacing;
    private boolean grow;
    private Control last;

    private FieldRow(@NotNull Composite parent, int spacing) {
        this.composite = new Composite(parent, SWT.NONE);
        // The gap is given in unscaled units and multiplied by the parent's scale, e.g. 8 at scale
        // 2 gives 16. It is used between cells and as a spacer's width.
        this.spacing = spacing * GcState.getScale(parent);
        final GridLayout layout = new GridLayout(0, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = this.spacing;
        composite.setLayout(layout);
    }

    @NotNull
    public static FieldRow ofIcons(@NotNull Composite parent) {
        return new FieldRow(parent, 4);
    }

    @NotNull
    public static FieldRow ofFields(@NotNull Composite parent) {
        return new FieldRow(parent, 8);
    }

    @NotNull
    public static FieldRow ofTexts(@NotNull Composite parent) {
        return new FieldRow(parent, 8);
    }

    /** The last control of the row takes the width that is left. */
    @NotNull
    public FieldRow grow() {
        grow = true;
        return this;
    }

    @NotNull
    public FieldRow add(@NotNull Control control) {
        return add(control, false);
    }

    @NotNull
    public FieldRow add(@NotNull CheckBox checkBox) {
        return add(checkBox.getControl(), false);
    }

    @NotNull
    public FieldRow addText(@NotNull Label label) {
        return add(label, false);
    }

    @NotNull
    public FieldRow addText(@NotNull Text text) {
        return add(text, true);
    }

    @NotNull
    public FieldRow addField(@NotNull LabeledField field) {
        // A labeled field is added through its control's parent, so the label and the control move
        // into the row together.
        return add(field.getControl().getParent(), false);
    }

    @NotNull
    public FieldRow spacer() {
        final Label spacer = new Label(composite, SWT.NONE);
        final GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        data.widthHint = spacing;
        spacer.setLayoutData(data);
        ((GridLayout) composite.getLayout()).numColumns++;
        return this;
    }

    @NotNull
    private FieldRow add(@NotNull Control control, boolean fillVertically) {
        if (control.getParent() != composite) {
            control.setParent(composite);
        }
        control.setLayoutData(new GridData(SWT.FILL, fillVertically ? SWT.FILL : SWT.CENTER, false, fillVertically));
        ((GridLayout) composite.getLayout()).numColumns++;
        last = control;
        // Every child's grab flag is reset here, so each add after grow() moves the stretch to the
        // newest control.
        if (grow) {
            for (Control child : composite.getChildren()) {
                ((GridData) child.getLayoutData()).grabExcessHorizontalSpace = child == last;
            }
        }
        composite.layout(true);
        return this;
    }

    @NotNull
    @Override
    public Control getControl() {
        return composite;
    }
}
