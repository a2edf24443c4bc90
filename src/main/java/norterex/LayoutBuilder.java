/*
 * Builds a one-row GridLayout on a composite, adding one column for each placed item. Space asked
 * for with addSpace accumulates in pendingSpace; the next place call turns it into that control's
 * horizontal indent. Until then it also shows as the layout's right margin, so space added after
 * the last control still appears. The default and related spaces are multiplied by
 * GcState.getScale, while raw addSpace values are used as given.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lays out the children of a composite from left to right in one row, with the spaces between them that are added.
 */
public final class LayoutBuilder {
    private static final int RELATED_SPACE = 4;

    private final Composite composite;
    private final GridLayout layout;
    private final int defaultSpace;
    private int pendingSpace;

    private LayoutBuilder(int defaultSpace, @NotNull Composite composite) {
        this.composite = composite;
        // Scaled once here; for example, a default of 8 with a scale of 2 gives 16 for each
        // addDefaultSpace call.
        this.defaultSpace = defaultSpace * GcState.getScale(composite);
        // Starts with zero columns; place raises numColumns by one for each control, so all
        // controls stay in a single row.
        layout = new GridLayout(0, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        // No built-in spacing, so the only gaps between controls come from addSpace calls.
        layout.horizontalSpacing = 0;
        composite.setLayout(layout);
    }

    /**
     * @param defaultSpace the space of {@link #addDefaultSpace()}, unscaled
     */
    @NotNull
    public static LayoutBuilder create(int defaultSpace, @NotNull Composite composite) {
        return new LayoutBuilder(defaultSpace, composite);
    }

    @NotNull
    public static LayoutBuilder createDefault(@NotNull Composite composite) {
        return new LayoutBuilder(8, composite);
    }

    @NotNull
    public static LayoutBuilder of(@NotNull Composite composite) {
        return createDefault(composite);
    }

    @NotNull
    public LayoutBuilder add(@NotNull Object item) {
        return place(item, Alignment.CENTER, false);
    }

    @NotNull
    public LayoutBuilder add(@NotNull Control control, @NotNull Alignment vertical) {
        return place(control, vertical, false);
    }

    /** Adds the control, which takes the width that is left. */
    @NotNull
    public LayoutBuilder addFilling(@NotNull Control control, @NotNull Alignment vertical) {
        return place(control, vertical, true);
    }

    @NotNull
    public LayoutBuilder append(@NotNull Control control) {
        return add(control);
    }

    /** Adds space in front of the next control, or behind the last one. */
    @NotNull
    public LayoutBuilder addSpace(int space) {
        // Calls add up: addSpace(4) followed by addSpace(8) indents the next control by 12.
        pendingSpace += space;
        // Mirrored into the right margin so that trailing space after the last control takes
        // effect; place sets it back to zero.
        layout.marginRight = pendingSpace;
        return this;
    }

    @NotNull
    public LayoutBuilder addDefaultSpace() {
        return addSpace(defaultSpace);
    }

    @NotNull
    public LayoutBuilder addRelatedSpace() {
        return addSpace(RELATED_SPACE * GcState.getScale(composite));
    }

    @NotNull
    private LayoutBuilder place(@NotNull Object item, @NotNull Alignment vertical, boolean fill) {
        final Control control = controlOf(item);
        if (control == null) {
            throw new IllegalArgumentException("Not a control: " + item);
        }
        // A filling control is stretched and takes the extra width; others start at the left.
        // Vertical FILL also takes extra height.
        final GridData data = new GridData(fill ? SWT.FILL : SWT.BEGINNING, swtAlignment(vertical), fill, vertical == Alignment.FILL);
        data.horizontalIndent = pendingSpace;
        // a control whose size was fixed before it was placed keeps it, e.g. a label that is empty for now
        if (control.getData(ControlSizes.KEY) instanceof Point size) {
            data.widthHint = size.x;
            data.heightHint = size.y;
        }
        control.setLayoutData(data);
        // The pending space has been used as this control's indent, so it and the right margin
        // start again from zero.
        pendingSpace = 0;
        layout.marginRight = 0;
        layout.numColumns++;
        // Lays out again with changed set to true, so cached sizes are dropped and the new column
        // shows at once.
        composite.layout(true);
        return this;
    }

    @Nullable
    private static Control controlOf(@NotNull Object item) {
        // For a LabeledField, the parent of its control is placed, not the control itself; any
        // other type gives null, and place throws.
        return item instanceof Control control ? control
                : item instanceof LabeledField field ? field.getControl().getParent()
                : item instanceof CheckBox box ? box.getControl()
                : item instanceof ControlProvider holder ? holder.getControl() : null;
    }

    private static int swtAlignment(@NotNull Alignment alignment) {
        return switch (alignment) {
            case BEGIN -> SWT.BEGINNING;
            case CENTER -> SWT.CENTER;
            case END -> SWT.END;
            case FILL -> SWT.FILL;
        };
    }
}
