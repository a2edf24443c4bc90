/*
 * Adapts the column callbacks of AbstractLogColumnRenderer into hooks for a column that draws
 * symbols for commits. The final overrides send width measuring to init, painting to the Linkable
 * overload of paintCell, row events to handleClick and row actions with a LogEntry to fillTooltip.
 * Subclasses supply the column width and the drawing of one commit's cell. The click and tooltip
 * hooks do nothing unless overridden. A loaded flag tells whether the data for the symbols is in
 * place.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * A column of the log graph that draws a symbol for each commit, with a tooltip and an action on click.
 */
public abstract class LogGraphRenderer extends AbstractLogColumnRenderer implements CommitRenderer {
    /**
     * Set by callers through setLoaded; reset sets it back to false, so the data counts as missing
     * again.
     */
    private boolean loaded;

    /** The width of the column. */
    protected abstract int getWidth(GC gc);

    protected abstract void paintCell(Commit commit, @NotNull GraphModel model, int lineHeight, int x, int y, int height,
                                      int rowStart, int rowEnd, int columnWidth, boolean selected, boolean hovered,
                                      boolean swapColors, Color highlight, Color shadow, GC gc, Display display, Event event);

    /** Whether the data the symbols show has been loaded. */
    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /** Prepares the drawing of the rows and returns the width of the column. */
    protected int init(@NotNull GraphModel model, int lineHeight, boolean swapColors, GC gc, Display display, Event event) {
        return getWidth(gc);
    }

    protected void paintCell(Linkable linkable, @NotNull GraphModel model, int lineHeight, int x, int y, int height,
                             int rowStart, int rowEnd, int columnWidth, boolean selected, boolean hovered,
                             boolean swapColors, Color highlight, Color shadow, GC gc, Display display, Event event) {
        // Rows that are not Commit instances get an empty cell, because only Commit rows reach the
        // subclass's paintCell.
        if (linkable instanceof Commit commit) {
            paintCell(commit, model, lineHeight, x, y, height, rowStart, rowEnd, columnWidth, selected, hovered, swapColors, highlight, shadow, gc, display, event);
        }
    }

    /**
     * The default leaves both the click and the consumed flag untouched.
     */
    protected void handleClick(Linkable linkable, int x, BooleanFlag consumed) {
    }

    protected void fillTooltip(Linkable linkable, int x, LogEntry entry, BooleanFlag consumed) {
    }

    /**
     * Final, so the width always comes from init, which subclasses may override to prepare state
     * before the rows are painted.
     */
    @Override
    protected final int measureWidth(@NotNull GraphModel model, int lineHeight, boolean swapColors, GC gc, Display display, Event event) {
        return init(model, lineHeight, swapColors, gc, display, event);
    }

    @Override
    protected final void paint(Linkable linkable, @NotNull GraphModel model, int lineHeight, int x, int y, int height, int rowStart,
                               int rowEnd, int columnWidth, boolean selected, boolean hovered, boolean swapColors,
                               Color highlight, Color shadow, GC gc, Display display, Event event) {
        paintCell(linkable, model, lineHeight, x, y, height, rowStart, rowEnd, columnWidth, selected, hovered, swapColors, highlight, shadow, gc, display, event);
    }

    @Override
    protected final void onRowEvent(Linkable item, int x, BooleanFlag consumed) {
        handleClick(item, x, consumed);
    }

    @Override
    protected final void onRowAction(Linkable item, int x, LogEntry entry, BooleanFlag consumed) {
        fillTooltip(item, x, entry, consumed);
    }

    /**
     * Marks the symbol data as not loaded, so isLoaded reports false until setLoaded(true) is
     * called.
     */
    @Override
    protected void reset() {
        loaded = false;
    }

    @Override
    public void appendText(Linkable item, StringBuilder sb) {
        // a column of symbols adds no text to the copied rows
    }
}
