package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Lays out controls of a composite in rows: each row holds the controls added to it, the last one of a shorter row
 * spans the rest of the columns.
 */
public final class RowBuilder {
    @NotNull
    private final Composite composite;
    @NotNull
    private final Alignment defaultAlignment;
    private final List<List<Control>> rows = new ArrayList<>();
    private final List<Alignment> alignments = new ArrayList<>();

    private RowBuilder(@NotNull Alignment defaultAlignment, @NotNull Composite composite) {
        this.composite = composite;
        this.defaultAlignment = defaultAlignment;
        rows.add(new ArrayList<>());
    }

    @NotNull
    public static RowBuilder create(@NotNull Composite composite) {
        return new RowBuilder(Alignment.FILL, composite);
    }

    @NotNull
    public static RowBuilder create(@NotNull Alignment alignment, @NotNull Composite composite) {
        return new RowBuilder(alignment, composite);
    }

    @NotNull
    public static RowBuilder of(@NotNull Composite composite) {
        return create(composite);
    }

    /** Starts the layout anew. */
    @NotNull
    public RowBuilder begin() {
        rows.clear();
        alignments.clear();
        rows.add(new ArrayList<>());
        return this;
    }

    @NotNull
    public RowBuilder add(@NotNull Control control) {
        return add(control, defaultAlignment);
    }

    @NotNull
    public RowBuilder add(@NotNull Control control, @NotNull Alignment alignment) {
        rows.getLast().add(control);
        alignments.add(alignment);
        return this;
    }

    /** Adds an empty cell that takes the free width. */
    @NotNull
    public RowBuilder addSpace() {
        final Label space = new Label(composite, SWT.NONE);
        return add(space, Alignment.FILL);
    }

    @NotNull
    public RowBuilder nextRow() {
        rows.add(new ArrayList<>());
        return this;
    }

    /** Applies the layout to the composite. */
    public void end() {
        layOut(composite);
    }

    private void layOut(@NotNull Composite target) {
        int columns = 1;
        for (List<Control> row : rows) {
            columns = Math.max(columns, row.size());
        }
        final GridLayout layout = new GridLayout(columns, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        target.setLayout(layout);
        int index = 0;
        for (List<Control> row : rows) {
            for (int i = 0; i < row.size(); i++) {
                final Alignment alignment = alignments.get(index++);
                final GridData data = new GridData(toSwt(alignment), SWT.CENTER, alignment == Alignment.FILL, false);
                if (i == row.size() - 1) {
                    data.horizontalSpan = columns - i;
                }
                row.get(i).setLayoutData(data);
            }
        }
    }

    /** Applies the layout and lets the control take the width of its parent. */
    public void bind(@NotNull Control control) {
        end();
        control.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    }

    /** Moves the rows into a composite of their own, which is returned with the layout applied. */
    @NotNull
    public Composite build() {
        final Composite row = new Composite(composite, SWT.NONE);
        for (List<Control> controls : rows) {
            for (Control control : controls) {
                control.setParent(row);
            }
        }
        layOut(row);
        return row;
    }

    @NotNull
    public Composite getControl() {
        return build();
    }

    private static int toSwt(@NotNull Alignment alignment) {
        return switch (alignment) {
            case BEGIN -> SWT.BEGINNING;
            case CENTER -> SWT.CENTER;
            case END -> SWT.END;
            case FILL -> SWT.FILL;
        };
    }
}
