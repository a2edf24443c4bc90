/*
 * Lays out the children of one SWT composite and installs itself as that composite's layout in the
 * constructor. Callers declare column and row tracks in the columns and rows lists, each entry
 * CONTENT, GROW or a pixel size, then place items with add at explicit positions and spans;
 * placing extends both lists as needed. Most other public methods are short forms that append a
 * track, move the row/column cursor or set a flag read at layout time. On layout, sizes measures
 * each track from its cells, distribute hands leftover space to growing tracks, offsets turns
 * sizes into positions, and each cell's control or nested grid gets its bounds.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A grid layout whose columns and rows are declared first (sized to their content, growing, or fixed gaps) and whose
 * cells are then placed at explicit row/column positions, optionally spanning several rows/columns.
 * Rows and columns referenced beyond the declared ones are added as content-sized tracks.
 */
public final class GridBuilder extends Layout {
    /**
     * Pixel sizes for gap tracks (a large gap is twice GAP), indent columns, margins and spacing
     * between tracks.
     */
    private static final int GAP = 8;
    private static final int INDENT = 20;
    private static final int MARGIN = 10;
    private static final int SPACING = 5;

    /**
     * Negative markers, so they never clash with a fixed pixel size; sizes() starts both at zero
     * before measuring the cells.
     */
    private static final int CONTENT = -1;
    private static final int GROW = -2;

    /**
     * Only direct children of this composite are placed; add maps any item up to one of them.
     */
    private final Composite composite;
    // per track: CONTENT, GROW or a fixed size in pixels
    private final List<Integer> columns = new ArrayList<>();
    /**
     * Same encoding as columns, one entry per row.
     */
    private final List<Integer> rows = new ArrayList<>();
    /**
     * Cells in placement order; add replaces an earlier entry for the same control and nested grid
     * instead of keeping both.
     */
    private final List<Cell> cells = new ArrayList<>();
    /**
     * Margins start at zero until setMargins or setHorizontalMargin changes them; they apply on
     * both sides of the area.
     */
    private int marginWidth;
    private int marginHeight;
    private int horizontalSpacing = SPACING;
    private int verticalSpacing = SPACING;
    /**
     * When no track is declared GROW, leftover space goes to the last column or row if the
     * matching flag is set.
     */
    private boolean growLastColumn;
    private boolean growLastRow;
    /**
     * After measuring, every column or row is given the size of the largest one.
     */
    private boolean equalColumns;
    private boolean equalRows;
    private Alignment defaultHorizontal = Alignment.FILL;
    private Alignment defaultVertical = Alignment.FILL;
    /**
     * Cursor moved by nextRow and the other row/column helpers; add does not read it, since add
     * takes explicit positions.
     */
    private int row;
    private int column;
    /**
     * Width hint for the next placed cell only, set by fieldWidth and reset to SWT.DEFAULT by add.
     */
    private int pendingWidth = SWT.DEFAULT;

    public GridBuilder(@NotNull Composite composite) {
        this.composite = composite;
        // Registering here makes SWT call computeSize and layout below whenever this composite is
        // sized or laid out.
        composite.setLayout(this);
    }

    @NotNull
    public static GridBuilder of(@NotNull Composite composite) {
        return new GridBuilder(composite);
    }

    @NotNull
    public static GridBuilder create(@NotNull Composite composite) {
        return new GridBuilder(composite);
    }

    @NotNull
    public static GridBuilder forComposite(@NotNull Composite composite) {
        return new GridBuilder(composite);
    }

    // ---- columns

    /** Makes the column take its width as the spec says: growing, at a fixed width or as its content needs. */
    public void setColumnSpec(int index, @NotNull ColumnSpec spec) {
        // A growing spec wins over a minimum width; example: a non-growing spec with min width 120
        // stores the fixed size 120, one with min width 0 stores CONTENT.
        final int kind = spec.isGrow() ? GROW : spec.getMinWidth() > 0 ? spec.getMinWidth() : CONTENT;
        // Pads with content-sized columns so that the index exists before it is set.
        while (columns.size() <= index) {
            columns.add(CONTENT);
        }
        columns.set(index, kind);
    }

    /**
     * Returns the index of the column just appended.
     */
    private int appendColumn(int kind) {
        columns.add(kind);
        return columns.size() - 1;
    }

    // before any cell is placed these declare a new track, afterwards they refer to the current one
    public int column() {
        return cells.isEmpty() ? appendColumn(CONTENT) : column;
    }

    // a new column sized to its content, for the next cell of the row
    public int getDefaultHeight() {
        return appendColumn(CONTENT);
    }

    // a new column taking the remaining width
    public int getCenterHeight() {
        return appendColumn(GROW);
    }

    public void addColumn() {
        appendColumn(CONTENT);
    }

    public void addFixedColumn() {
        appendColumn(CONTENT);
    }

    public void addNarrowColumn() {
        appendColumn(CONTENT);
    }

    public void addWideColumn() {
        appendColumn(CONTENT);
    }

    // before any cell is placed this declares the column, afterwards it gives the current row
    public int labelColumn() {
        return cells.isEmpty() ? appendColumn(CONTENT) : row;
    }

    // as labelColumn(), the current row then taking the remaining height
    public int valueColumn() {
        return cells.isEmpty() ? appendColumn(GROW) : fillRow();
    }

    public void addGrowColumn() {
        appendColumn(GROW);
    }

    public void addGrowingColumn() {
        appendColumn(GROW);
    }

    public void addFillColumn() {
        appendColumn(GROW);
    }

    public void fillColumn() {
        appendColumn(GROW);
    }

    public void growColumn() {
        appendColumn(GROW);
    }

    public void addFill() {
        appendColumn(GROW);
    }

    public void addGapColumn() {
        appendColumn(GAP);
    }

    public void gapColumn() {
        appendColumn(GAP);
    }

    public void addIndentColumn() {
        appendColumn(INDENT);
    }

    public void addSpacer() {
        appendColumn(CONTENT);
    }

    // a gap between the declared columns, or between rows once rows are declared
    public void addGap() {
        if (rows.isEmpty()) {
            appendColumn(GAP);
        } else {
            rows.add(GAP);
        }
    }

    public void addLargeGap() {
        // Always a row, of twice GAP, that is 16 pixels.
        rows.add(2 * GAP);
    }

    /** Adds an empty row of the given height in pixels. */
    public void addVerticalGap(int height) {
        rows.add(height);
    }

    // ---- rows

    public int row() {
        // Declares a new row only before any cell is placed and while the cursor is past the
        // declared rows; otherwise it just returns the cursor.
        if (cells.isEmpty() && row >= rows.size()) {
            rows.add(CONTENT);
            return rows.size() - 1;
        }
        return row;
    }

    public int currentRow() {
        return row;
    }

    public int sameRow() {
        return row;
    }

    public int getRow() {
        return row;
    }

    public int getColumnWidth() {
        return row;
    }

    public int addRow() {
        // Returns the index of the new row, for use in add.
        rows.add(CONTENT);
        return rows.size() - 1;
    }

    public int addGrowingRow() {
        rows.add(GROW);
        return rows.size() - 1;
    }

    public void addFillRow() {
        rows.add(GROW);
    }

    public void addGapRow() {
        rows.add(GAP);
    }

    public void addSpacerRow() {
        rows.add(GAP);
    }

    public void addRowGap() {
        rows.add(GAP);
        // Moves the cursor to the index just after the gap row.
        row = rows.size();
    }

    public void gapRow() {
        rows.add(GAP);
    }

    public void addSeparator() {
        rows.add(GAP);
        row = rows.size();
    }

    // the current row, declared as growing
    public int fillRow() {
        // Before any cell, this declares a new growing row; afterwards it marks the cursor's row
        // as growing, creating it if it does not exist yet.
        if (cells.isEmpty()) {
            rows.add(GROW);
            return rows.size() - 1;
        }
        ensureRow(row);
        rows.set(row, GROW);
        return row;
    }

    public int nextRow() {
        // Starting a row resets the column cursor to zero.
        row++;
        column = 0;
        return row;
    }

    public int newRow() {
        return nextRow();
    }

    public int endRow() {
        return nextRow();
    }

    public int endSection() {
        return nextRow();
    }

    public int nextRowSpaced() {
        // Example: at row 2 this makes row 3 a GAP row and returns 4, leaving the cursor at row 4,
        // column 0.
        ensureRow(row + 1);
        rows.set(row + 1, GAP);
        row++;
        return nextRow();
    }

    public int nextSection() {
        return nextRowSpaced();
    }

    public int firstRow() {
        row = 0;
        return row;
    }

    public int lastRow() {
        // Zero when no rows are declared, so the result is always a usable index.
        return Math.max(0, rows.size() - 1);
    }

    public int startRow() {
        return row;
    }

    public int beginRow() {
        return row;
    }

    /**
     * Pads rows up to the index; with grow the row becomes GROW, otherwise its kind stays as it
     * was.
     */
    private int fixedRow(int index, boolean grow) {
        ensureRow(index);
        if (grow) {
            rows.set(index, GROW);
        }
        return index;
    }

    void growRow(int index) {
        fixedRow(index, true);
    }

    public int topRow() {
        return fixedRow(0, false);
    }

    // the middle of a window fills it between its top and bottom rows
    public int middleRow() {
        // Rows 0 and 2 keep their kind while row 1 takes the spare height; the flag gives the
        // spare width to the last column when no column grows.
        growLastColumn = true;
        return fixedRow(1, true);
    }

    public int bottomRow() {
        return fixedRow(2, false);
    }

    // the content fills the window in both directions
    public int contentRow() {
        growLastColumn = true;
        // Row 0 takes all spare height and, with the flag, the last column takes the spare width.
        return fixedRow(0, true);
    }

    public int actionRow() {
        return fixedRow(1, false);
    }

    public int statusRow() {
        return fixedRow(2, false);
    }

    public int fillCell() {
        return fixedRow(0, true);
    }

    public int trailingCell() {
        return fixedRow(1, false);
    }

    public int bottomCell() {
        return fixedRow(2, false);
    }

    // ---- column cursor

    public int nextColumn() {
        // Returns the column before advancing, so consecutive calls give 0, 1, 2 and so on.
        return column++;
    }

    // the row of the cursor, for a cell beside the last placed one
    public int currentColumn() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    // the column after the declared ones
    public int currentIndex() {
        return columns.size();
    }

    public int currentParent() {
        return row;
    }

    public int lastColumn() {
        return Math.max(0, columns.size() - 1);
    }

    public int span() {
        // At least 1, so the span is valid even before any column is declared.
        return Math.max(1, columns.size());
    }

    // the width hint of the next placed control
    public int fieldWidth(int width) {
        // Read by the next add only, which then resets it.
        pendingWidth = width;
        return column;
    }

    public int columnCount() {
        return columns.size();
    }

    public int getColumnCount() {
        return columns.size();
    }

    public int rowCount() {
        return rows.size();
    }

    public int getRowCount() {
        return rows.size();
    }

    // ---- placing

    public void add(@NotNull Object item, int row, int column) {
        add(item, row, column, 1, 1, null, null);
    }

    public void add(@NotNull Object item, int row, int column, int rowSpan, int columnSpan) {
        add(item, row, column, rowSpan, columnSpan, null, null);
    }

    public void add(@NotNull Object item, int row, int column, @Nullable Alignment vertical, @Nullable Alignment horizontal) {
        add(item, row, column, 1, 1, vertical, horizontal);
    }

    public void add(@NotNull Object item, int row, int column, int rowSpan, int columnSpan,
                    @Nullable Alignment vertical, @Nullable Alignment horizontal) {
        // a grid of the same composite is nested: its cells take the place of this cell
        final GridBuilder nested = item instanceof GridBuilder g && g != this && g.composite == composite ? g : null;
        // For a nested grid the cell's control is this composite itself; it only serves as a key
        // and for the isDisposed checks, since layout passes the bounds to the nested grid.
        final Control control = nested != null ? composite : childOf(item);
        // Items that map to no child of the composite, such as objects of other types, are dropped
        // without a cell.
        if (control == null) {
            return;
        }
        // Placing the same control again moves it rather than adding a second cell.
        cells.removeIf(cell -> cell.control == control && cell.nested == nested);
        // Spans below 1 are raised to 1, and missing alignments take the grid's defaults.
        cells.add(new Cell(control, nested, row, column, Math.max(1, rowSpan), Math.max(1, columnSpan),
                           vertical != null ? vertical : defaultVertical, horizontal != null ? horizontal : defaultHorizontal, pendingWidth));
        pendingWidth = SWT.DEFAULT;
        // Extends rows and columns with content-sized tracks so the cell's last track exists;
        // example: a cell at column 3 spanning 2 needs 5 columns.
        ensureRow(row + Math.max(1, rowSpan) - 1);
        while (columns.size() < column + Math.max(1, columnSpan)) {
            columns.add(CONTENT);
        }
    }

    /** Places the control alone in its row, spanning every column. */
    public void addSingle(@NotNull Control control, int row, int column) {
        // Example: with 4 columns a control at column 1 spans 3; with no columns declared the span
        // is 1.
        add(control, row, column, 1, Math.max(1, columns.size() - column));
    }

    public void place(@NotNull Object item, int row, int column) {
        add(item, row, column);
    }

    public void place(@NotNull Object item, int row, int column, int rowSpan, int columnSpan) {
        add(item, row, column, rowSpan, columnSpan);
    }

    public void place(@NotNull Object item, int row, int column, @NotNull Alignment vertical, @NotNull Alignment horizontal) {
        add(item, row, column, vertical, horizontal);
    }

    public void addControl(@NotNull Object item, int row, int column) {
        add(item, row, column);
    }

    public void addControl(@NotNull Object item, int row, int column, int rowSpan, int columnSpan) {
        add(item, row, column, rowSpan, columnSpan);
    }

    // spanning all declared columns
    public void addSpanning(@NotNull Object item, int row, int column) {
        add(item, row, column, 1, Math.max(1, columns.size() - column));
    }

    public void placeSpanning(@NotNull Object item, int row, int column, int rowSpan, int columnSpan) {
        add(item, row, column, rowSpan, columnSpan);
    }

    public void addSpanning(@NotNull Object item, int row, int column, int rowSpan, int columnSpan) {
        add(item, row, column, rowSpan, columnSpan);
    }

    public void addCellSpanning(@NotNull Object item, int row, int column, int rowSpan, int columnSpan) {
        add(item, row, column, rowSpan, columnSpan);
    }

    public void span(@NotNull Object item, int row, int column, int rowSpan, int columnSpan) {
        add(item, row, column, rowSpan, columnSpan);
    }

    public void addCell(@NotNull Object item, int row, int column) {
        add(item, row, column);
    }

    public void addField(@NotNull Object item, int row, int column) {
        add(item, row, column);
    }

    public void addLabeled(@NotNull Object item, int row, int column) {
        add(item, row, column);
    }

    public void addLabeledCell(@NotNull Object item, int row, int column) {
        add(item, row, column);
    }

    public void addAligned(@NotNull Object item, int row, int column, @NotNull Alignment vertical, @NotNull Alignment horizontal) {
        add(item, row, column, vertical, horizontal);
    }

    // not stretched: aligned to the top left of its cells
    public void addAligned(@NotNull Object item, int row, int column, int rowSpan, int columnSpan) {
        add(item, row, column, rowSpan, columnSpan, Alignment.BEGIN, Alignment.BEGIN);
    }

    public void addAlignedCell(@NotNull Object item, int row, int column, @NotNull Alignment vertical, @NotNull Alignment horizontal) {
        add(item, row, column, vertical, horizontal);
    }

    public void addLabel(@NotNull String text, int row, int column, int rowSpan, int columnSpan, @Nullable Object style) {
        // The label is created on this composite and then placed like any other control.
        add(LabelFactory.create(text, style, composite), row, column, rowSpan, columnSpan);
    }

    // the direct child of the composite that shows the item
    @Nullable
    private Control childOf(@NotNull Object item) {
        // A GridBuilder gives its own composite and the wrapper types give their control; anything
        // else yields null.
        Control control = item instanceof Control c ? c
                : item instanceof GridBuilder g ? g.composite
                : item instanceof CheckBox box ? box.getControl()
                : item instanceof LabeledField field ? field.getControl()
                : item instanceof ControlProvider holder ? holder.getControl() : null;
        // Walks up the parents to the direct child of the composite; if the chain never reaches
        // the composite, the loop ends only when getParent yields null, and null is returned.
        while (control != null && control.getParent() != composite) {
            control = control.getParent();
        }
        return control;
    }

    /**
     * Pads with content-sized rows so that the index is valid.
     */
    private void ensureRow(int index) {
        while (rows.size() <= index) {
            rows.add(CONTENT);
        }
    }

    // ---- settings

    public void noMargins() {
        marginWidth = marginHeight = 0;
    }

    public void withoutMargins() {
        noMargins();
    }

    public void setNoMargins() {
        noMargins();
    }

    public void setMargins() {
        // MARGIN is 10 pixels, on every side.
        marginWidth = marginHeight = MARGIN;
    }

    public void setDefaultMargins() {
        setMargins();
    }

    public void useDefaultMargins() {
        setMargins();
    }

    public void configure() {
        setMargins();
    }

    public void setHorizontalMargin(int margin) {
        marginWidth = margin;
    }

    public void noSpacing() {
        horizontalSpacing = verticalSpacing = 0;
    }

    public void withoutSpacing() {
        noSpacing();
    }

    public void setSpacing() {
        horizontalSpacing = verticalSpacing = SPACING;
    }

    public void defaultSpacing() {
        setSpacing();
    }

    public void setHorizontalSpacing() {
        horizontalSpacing = SPACING;
    }

    public void setVerticalSpacing() {
        verticalSpacing = SPACING;
    }

    public void setVerticalSpacing(int spacing) {
        verticalSpacing = spacing;
    }

    public void expandHorizontal() {
        growLastColumn = true;
    }

    public int fillHorizontal() {
        growLastColumn = true;
        return row();
    }

    public void setFillHorizontal() {
        growLastColumn = true;
    }

    /** Lets the last column grow; returns the current row for the next cell. */
    public int fillWidth() {
        growLastColumn = true;
        return row();
    }

    public void fillLastColumn() {
        growLastColumn = true;
    }

    public void expandVertical() {
        growLastRow = true;
    }

    public void grabVertical() {
        growLastRow = true;
    }

    public void grabExcess() {
        growLastColumn = growLastRow = true;
    }

    public int fillBoth() {
        grabExcess();
        return row();
    }

    public int preferredSize() {
        // Turns both grow flags off, then returns the current row, declaring one if no cell is
        // placed yet.
        growLastColumn = growLastRow = false;
        return row();
    }

    public void equalColumns() {
        equalColumns = true;
    }

    public void equalRows() {
        equalRows = true;
    }

    public void alignLeft() {
        defaultHorizontal = Alignment.BEGIN;
    }

    public void alignTop() {
        defaultVertical = Alignment.BEGIN;
    }

    public void setTopAlignment() {
        alignTop();
    }

    // the grid is built in one go; these mark sections of the building code
    public void begin() {
    }

    public void beginColumns() {
    }

    public void startColumns() {
    }

    public void beginGrid() {
    }

    public void beginLayout() {
    }

    public void startGroup() {
    }

    public void startSection() {
    }

    public void useFillLayout() {
        growLastColumn = growLastRow = true;
    }

    public void reset() {
        // Resets only the cursor; declared tracks and placed cells stay as they are.
        row = 0;
        column = 0;
    }

    public void pack() {
        // Lays out this composite and all of its descendants, marking cached sizes as changed.
        composite.layout(true, true);
    }

    public void finish() {
        pack();
    }

    public void build() {
        pack();
    }

    public void setEnabled(boolean enabled) {
        // A nested grid passes the flag on to its own cells, since its cell's control is the
        // shared composite.
        for (Cell cell : cells) {
            if (cell.nested != null) {
                cell.nested.setEnabled(enabled);
            } else {
                cell.control.setEnabled(enabled);
            }
        }
    }

    // ---- layout

    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        // The preferred size comes from content alone, ignoring GROW and the grow flags; a given
        // hint replaces its computed dimension as a whole.
        final int[] widths = sizes(columns, true, flushCache);
        final int[] heights = sizes(rows, false, flushCache);
        // Example: columns of 50 and 80 with spacing 5 and margin 10 give a width of 50 + 5 + 80 +
        // 20 = 155.
        final int width = total(widths, horizontalSpacing) + 2 * marginWidth;
        final int height = total(heights, verticalSpacing) + 2 * marginHeight;
        return new Point(wHint != SWT.DEFAULT ? wHint : width, hHint != SWT.DEFAULT ? hHint : height);
    }

    @Override
    protected void layout(Composite composite, boolean flushCache) {
        // Uses the client area, so borders and trim are left out.
        layout(composite.getClientArea(), flushCache);
    }

    /**
     * Track sizes are measured again on every layout; nothing is kept between calls except what
     * the controls cache.
     */
    private void layout(@NotNull Rectangle area, boolean flushCache) {
        final int[] widths = sizes(columns, true, flushCache);
        final int[] heights = sizes(rows, false, flushCache);
        // The extra can be negative when the area is smaller than the content; distribute then
        // shrinks the growing tracks, none below 0.
        distribute(widths, columns, area.width - 2 * marginWidth - total(widths, horizontalSpacing), growLastColumn);
        distribute(heights, rows, area.height - 2 * marginHeight - total(heights, verticalSpacing), growLastRow);
        final int[] xs = offsets(widths, area.x + marginWidth, horizontalSpacing);
        final int[] ys = offsets(heights, area.y + marginHeight, verticalSpacing);
        for (Cell cell : cells) {
            // Disposed controls keep their cell but get no bounds.
            if (cell.control.isDisposed()) {
                continue;
            }
            // The cell runs from the start of its first track to the end of its last, spacing
            // between them included; example: columns at x 10 and 65, each 50 wide, give a width
            // of 105.
            final int cellWidth = xs[cell.column + cell.columnSpan - 1] + widths[cell.column + cell.columnSpan - 1] - xs[cell.column];
            final int cellHeight = ys[cell.row + cell.rowSpan - 1] + heights[cell.row + cell.rowSpan - 1] - ys[cell.row];
            final Point size = cell.preferredSize(flushCache);
            // FILL takes the whole cell; other alignments take the preferred size capped at the
            // cell size, and offset() places the free space.
            final int w = cell.horizontal == Alignment.FILL ? cellWidth : Math.min(size.x, cellWidth);
            final int h = cell.vertical == Alignment.FILL ? cellHeight : Math.min(size.y, cellHeight);
            final Rectangle bounds = new Rectangle(xs[cell.column] + offset(cell.horizontal, cellWidth - w), ys[cell.row] + offset(cell.vertical, cellHeight - h), w, h);
            if (cell.nested != null) {
                // A nested grid lays out its own cells inside these bounds instead of moving a
                // control.
                cell.nested.layout(bounds, flushCache);
            } else {
                cell.control.setBounds(bounds);
            }
        }
    }

    private static int offset(@NotNull Alignment alignment, int free) {
        return switch (alignment) {
            // Example: 30 free pixels put CENTER at 15 and END at 30, while BEGIN and FILL stay at
            // 0.
            case CENTER -> free / 2;
            case END -> free;
            default -> 0;
        };
    }

    private int[] sizes(@NotNull List<Integer> tracks, boolean horizontal, boolean flushCache) {
        final int[] sizes = new int[tracks.size()];
        for (int i = 0; i < sizes.length; i++) {
            // Fixed sizes start as given; CONTENT and GROW start at 0.
            sizes[i] = Math.max(0, tracks.get(i));
        }
        // single cells first, then spanning cells add what is missing to their last track
        for (int pass = 0; pass < 2; pass++) {
            for (Cell cell : cells) {
                final int start = horizontal ? cell.column : cell.row;
                final int span = horizontal ? cell.columnSpan : cell.rowSpan;
                // Skips cells that belong to the other pass, that reach beyond the declared
                // tracks, or whose control is disposed.
                if ((span == 1) != (pass == 0) || start + span > sizes.length || cell.control.isDisposed()) {
                    continue;
                }
                final Point size = cell.preferredSize(flushCache);
                final int needed = horizontal ? size.x : size.y;
                int available = 0;
                for (int i = start; i < start + span; i++) {
                    // The space a span has counts the spacing between its tracks.
                    available += sizes[i] + (i > start ? (horizontal ? horizontalSpacing : verticalSpacing) : 0);
                }
                final int last = start + span - 1;
                if (needed > available) {
                    // Example: a spanning cell that needs 120 over tracks of 40 and 50 with
                    // spacing 5 has 95, so the last track grows by 25 to 75.
                    sizes[last] += needed - available;
                }
            }
        }
        if (horizontal ? equalColumns : equalRows) {
            // With no tracks max is 0 and the fill changes nothing.
            final int max = Arrays.stream(sizes).max().orElse(0);
            Arrays.fill(sizes, max);
        }
        return sizes;
    }

    private static void distribute(int[] sizes, @NotNull List<Integer> tracks, int extra, boolean growLast) {
        // Nothing to share when the area matches the content exactly or there are no tracks.
        if (extra == 0 || sizes.length == 0) {
            return;
        }
        final List<Integer> growing = new ArrayList<>();
        for (int i = 0; i < sizes.length; i++) {
            // Only tracks declared GROW take part; growLast is a fallback used when there are
            // none.
            if (tracks.get(i) == GROW) {
                growing.add(i);
            }
        }
        if (growing.isEmpty() && growLast) {
            growing.add(sizes.length - 1);
        }
        for (int i = 0; i < growing.size(); i++) {
            // The extra splits evenly, the remainder going one pixel each to the first growing
            // tracks; example: 10 pixels over 3 tracks add 4, 3 and 3. A track never drops below
            // zero.
            sizes[growing.get(i)] = Math.max(0, sizes[growing.get(i)] + extra / growing.size() + (i < extra % growing.size() ? 1 : 0));
        }
    }

    private static int total(int[] sizes, int spacing) {
        // The sum plus one spacing between each pair of neighbours; no spacing for an empty or
        // single-track list.
        return Arrays.stream(sizes).sum() + Math.max(0, sizes.length - 1) * spacing;
    }

    private static int[] offsets(int[] sizes, int start, int spacing) {
        final int[] offsets = new int[sizes.length];
        int position = start;
        for (int i = 0; i < sizes.length; i++) {
            // Each start is the previous start plus that track's size and one spacing.
            offsets[i] = position;
            position += sizes[i] + spacing;
        }
        return offsets;
    }

    /**
     * One placed item: its control, the nested grid if any, its position and spans, its alignments
     * and its width hint.
     */
    private record Cell(@NotNull Control control, @Nullable GridBuilder nested, int row, int column, int rowSpan, int columnSpan,
                        @NotNull Alignment vertical, @NotNull Alignment horizontal, int widthHint) {
        @NotNull
        Point preferredSize(boolean flushCache) {
            if (nested != null) {
                // A nested grid's preferred size is its content size, without hints.
                return nested.computeSize(nested.composite, SWT.DEFAULT, SWT.DEFAULT, flushCache);
            }
            // A width hint from fieldWidth wins over the GridData widthHint; the GridData
            // heightHint is used only when positive.
            int hint = widthHint;
            int heightHint = SWT.DEFAULT;
            // Only GridData layout data is read; other layout data types give no hints.
            if (control.getLayoutData() instanceof GridData data) {
                if (hint == SWT.DEFAULT && data.widthHint > 0) {
                    hint = data.widthHint;
                }
                if (data.heightHint > 0) {
                    heightHint = data.heightHint;
                }
            }
            return control.computeSize(hint, heightHint, flushCache);
        }
    }
}
