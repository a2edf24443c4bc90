/*
 * Builds a single grid row on a composite. create installs a borderless GridLayout with zero
 * columns, and each added control widens it by one column. Plain controls keep their preferred
 * size at the start of their cell. Trailing controls grab the spare width and sit at its end,
 * which pushes them to the right.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Lays out the controls of a composite in one row, left to right; trailing ones go to the right end.
 */
public final class RowLayoutBuilder {
    @NotNull
    private final GridLayout layout;

    @NotNull
    public static RowLayoutBuilder create(@NotNull Composite composite) {
        final GridLayout layout = new GridLayout(0, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        return new RowLayoutBuilder(layout);
    }

    private RowLayoutBuilder(@NotNull GridLayout layout) {
        this.layout = layout;
    }

    public void add(@NotNull Control control) {
        addCell(control, new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    }

    public void addTrailing(@NotNull Control control) {
        addCell(control, new GridData(SWT.END, SWT.CENTER, true, false));
    }

    private void addCell(@NotNull Control control, @NotNull GridData data) {
        // The column count has to match the number of added controls, or the grid would wrap the
        // extra controls into a second row.
        layout.numColumns++;
        control.setLayoutData(data);
    }
}
