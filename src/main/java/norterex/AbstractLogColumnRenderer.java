/*
 * Base for one column of the log table: subclasses measure and paint each row's cell and append
 * its text, while the base keeps the column width and whether the column is shown. The row hooks
 * and prepare do nothing here, so a subclass overrides only the ones it needs.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractLogColumnRenderer {
    /**
     * Package-visible, so other classes in the package set and read the width directly; nothing in
     * this class updates it.
     */
    int columnWidth;
    boolean visible = true;
    private boolean enabled = true;

    protected AbstractLogColumnRenderer() {
    }

    protected void onRowAction(Linkable item, int rowIndex, LogEntry entry, BooleanFlag flag) {
    }

    protected abstract void paint(Linkable linkable, @NotNull GraphModel model, int i, int row, int x, int y, int w, int h, int index, boolean selected, boolean active, boolean focused, Color background, Color text, org.eclipse.swt.graphics.GC gc, Display display, Event event);

    protected void onRowEvent(Linkable item, int rowIndex, BooleanFlag flag) {
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    protected void prepare(List rows, int startPos, int endPos, int rowCount, int laneCount, boolean selected, boolean active, Color background, Color[] text, org.eclipse.swt.graphics.GC gc, Event event) {
    }

    protected abstract int measureWidth(@NotNull GraphModel model, int i, boolean selected, org.eclipse.swt.graphics.GC gc, Display display, Event event);

    protected abstract void reset();

    public abstract void appendText(Linkable item, StringBuilder sb);

    public boolean isEnabled() {
        return enabled;
    }
}
