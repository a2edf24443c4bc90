/*
 * Graph cell renderer whose final drawCellBase sets the GC foreground to the theme color named by
 * getAuxText, then hands every argument unchanged to the abstract drawCell. Subclasses implement
 * drawCell and may override getAuxText to choose another color key. The default key is one that
 * GraphPanel.registerColors registers.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract class AuxColumnRenderer
        extends GraphCellRenderer {
    protected abstract void drawCell(Linkable linkable, @NotNull GraphModel model, int i, int i1, int i2, int i3, int i4, int i5, int i6, boolean b, boolean b1, boolean b2, Color color, Color color1, org.eclipse.swt.graphics.GC gc, Display display, Event event);

    @Override
    protected final void drawCellBase(Linkable item, @NotNull GraphModel model, int lane, int row, int x, int y, int width, int height, int lane1, boolean selected, boolean active, boolean focused, Color background, Color text, org.eclipse.swt.graphics.GC gc, Display display, Event event) {
        if (model == null) {
            reportNull(0);
        }

        // The foreground is set before drawCell runs, so text drawn there uses this color unless
        // drawCell changes it.
        gc.setForeground(UiTheme.getColor(getAuxText(item), display));
        drawCell(item, model, lane, row, x, y, width, height, lane1, selected, active, focused, background, text, gc, display, event);
    }

    @NotNull
    protected String getAuxText(Linkable item) {
        return "graph.auxColumn.text";
    }

    private static /* synthetic */ void reportNull(int n) {
        String string = String.format("Argument %s for @NotNull parameter must not be null", "1");
        throw new IllegalArgumentException(string);
    }
}
