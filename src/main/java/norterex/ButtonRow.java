package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Lays out the fields of a panel row by row; {@link #add(Control)} and {@link #addFiller()} place items side by side.
 */
public class ButtonRow extends FieldLayout {
    @NotNull
    private final Composite composite;

    protected ButtonRow(@NotNull Composite composite) {
        super(composite);
        this.composite = composite;
    }

    @NotNull
    public static ButtonRow create(@NotNull Composite composite) {
        return new ButtonRow(composite);
    }

    /** Places the control in the current row, next to what came before. */
    public void add(@NotNull Control control) {
        add(control, Alignment.CENTER);
        nextColumn();
    }

    /** An empty cell that takes the space left in the row. */
    public void addFiller() {
        add(new Label(composite, SWT.NONE), Alignment.FILL);
        nextColumn();
    }

    /** A hint below a field, aligned as given. */
    public void addNote(@NotNull Control note, @NotNull Alignment horizontal) {
        add(note, horizontal);
    }
}
