/*
 * Places form items into the cells of a GridBuilder, tracking the current row and column and
 * whether the current cell already holds an item. add() moves to a fresh row when the cell is
 * taken, so consecutive adds stack vertically, while nextColumn() lets the next add sit beside the
 * previous one in the same row. Gaps are appended as separate grid rows, after which the row
 * counter is resynced to the grid's row count. The many named add, gap and row variants all
 * forward to these few methods, and build() packs the grid and returns it.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Lays out the fields of a form one below the other, separated by gaps, separators and section titles.
public class FieldLayout {
    @NotNull
    private final Composite composite;
    @NotNull
    private final GridBuilder grid;
    /**
     * row and column are the zero-based cell that the next add targets; used tells whether that
     * cell is already filled.
     */
    private int row;
    private int column;
    private boolean used;

    protected FieldLayout(@NotNull Composite composite) {
        this.composite = composite;
        this.grid = GridBuilder.of(composite);
        grid.fillLastColumn();
    }

    @NotNull
    public static FieldLayout create(@NotNull Composite composite) {
        return new FieldLayout(composite);
    }

    @NotNull
    public static FieldLayout of(@NotNull Composite composite) {
        return new FieldLayout(composite);
    }

    @NotNull
    public static FieldLayout createForm(@NotNull Composite composite) {
        return new FieldLayout(composite);
    }

    // places the item in the current cell; a further item without nextColumn() goes to the next row
    public void add(@NotNull Object item, @Nullable Alignment horizontal) {
        if (used) {
            nextRow();
        }
        // Every item takes exactly one cell, centered vertically; without an explicit alignment it
        // fills its cell horizontally.
        grid.add(item, row, column, 1, 1, Alignment.CENTER, horizontal != null ? horizontal : Alignment.FILL);
        used = true;
    }

    public void add(@NotNull Object item) {
        add(item, null);
    }

    public void addAligned(@NotNull Object item, @NotNull Alignment horizontal) {
        add(item, horizontal);
    }

    public void addAligned(@NotNull Object item) {
        add(item, Alignment.BEGIN);
    }

    public void addControl(@NotNull Object item) {
        add(item);
    }

    public void addControl(@NotNull Object item, @NotNull Alignment horizontal) {
        add(item, horizontal);
    }

    public void addSpanned(@NotNull Object item, @NotNull Alignment horizontal) {
        add(item, horizontal);
    }

    public void addField(@NotNull Object item) {
        add(item);
    }

    public void addSpanningField(@NotNull Object item) {
        add(item);
    }

    public void addCheckbox(@NotNull Object item) {
        add(item);
    }

    public void addRow(@NotNull Object item) {
        add(item);
    }

    // a label (a text or a control) and the item beside it
    public void addRow(@NotNull Object label, @NotNull Object item) {
        // Example: addRow("Name:", combo) puts a new label in column 0 of a fresh row;
        // nextColumn() then clears used, so the combo lands in column 1 of the same row instead of
        // opening another row.
        add(label instanceof String text ? LabelFactory.create(text, null, composite) : label);
        nextColumn();
        add(item);
    }

    public void addPair(@NotNull Object label, @NotNull Object item) {
        addRow(label, item);
    }

    // an option in the column of the row's item, below it
    public void addOption(@NotNull Object item) {
        // nextRow() leaves the filled row, and setting column to 1 puts the option under the
        // previous row's item rather than under its label; add() sees used as false and stays in
        // this row.
        nextRow();
        column = 1;
        add(item);
    }

    public void addRadioButton(@NotNull Object item) {
        add(item);
    }

    // an item taking all remaining height
    public void addFull(@NotNull Object item) {
        add(item);
        // Grows the row the item was just placed in, which add() may have advanced.
        grid.growRow(row);
    }

    public void addSectionTitle(@NotNull String title, @Nullable Font font) {
        add(LabelFactory.create(title, font, composite));
    }

    public void addSeparator() {
        add(new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL));
    }

    public void addGap() {
        // A filled row is finished first, so that the gap row is appended below it.
        if (used) {
            nextRow();
        }
        grid.addGapRow();
        // The gap row is appended by the grid itself, so the row counter is resynced to place the
        // next item below it.
        row = grid.rowCount();
    }

    public void addSpacer() {
        addGap();
    }

    public void newGroup() {
        addGap();
    }

    public void newSection() {
        addGap();
    }

    public void nextSection() {
        addGap();
    }

    public void nextColumn() {
        column++;
        // Clearing used keeps the next add in the current row.
        used = false;
    }

    public void nextRow() {
        // An unfilled row is reused, so repeated nextRow calls leave no empty rows.
        if (used) {
            row++;
        }
        column = 0;
        used = false;
    }

    public void newRow() {
        nextRow();
    }

    public void endRow() {
        nextRow();
    }

    @NotNull
    public GridBuilder build() {
        grid.pack();
        return grid;
    }
}
