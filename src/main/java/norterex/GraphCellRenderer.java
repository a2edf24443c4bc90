/*
 * Log column renderer that lets two debug settings cut graph work short. measureWidth reads both
 * settings, records in suppressed whether painting should be skipped, and otherwise delegates to
 * computeWidth. paint checks that flag before delegating to drawCellBase. measureWidth must run
 * before paint for the flag to reflect the current settings, and until it first runs the flag is
 * false.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract class GraphCellRenderer
        extends AbstractLogColumnRenderer {
    /**
     * Written only by measureWidth and read by paint; true when either debug setting is on.
     */
    private boolean suppressed;

    @Override
    protected final int measureWidth(@NotNull GraphModel model, int lane, boolean visible, org.eclipse.swt.graphics.GC gc, Display display, Event event) {
        if (model == null) {
            reportNull(0);
        }

        boolean skipText = LogGraphSettings.skipPreparingText.get();
        // Example: with skipDrawingGraph on and skipPreparingText off, the width is computed
        // normally but paint draws nothing. With skipPreparingText on, the fixed width 10 is
        // returned and painting is also suppressed.
        suppressed = LogGraphSettings.skipDrawingGraph.get() || skipText;
        if (skipText) {
            return 10;
        }

        return computeWidth(model, lane, visible, gc, display, event);
    }

    @Override
    protected final void paint(Linkable item, @NotNull GraphModel model, int i, int row, int x, int y, int width, int height, int row1, boolean selected, boolean active, boolean focused, Color bg, Color text, org.eclipse.swt.graphics.GC gc, Display display, Event event) {
        if (model == null) {
            reportNull(1);
        }

        if (suppressed) {
            return;
        }

        drawCellBase(item, model, i, row, x, y, width, height, row1, selected, active, focused, bg, text, gc, display, event);
    }

    protected abstract int computeWidth(@NotNull GraphModel model, int lane, boolean visible, org.eclipse.swt.graphics.GC gc, Display display, Event event);

    protected abstract void drawCellBase(Linkable linkable, @NotNull GraphModel model, int i, int i1, int i2, int i3, int i4, int i5, int i6, boolean b, boolean b1, boolean b2, Color color, Color color1, org.eclipse.swt.graphics.GC gc, Display display, Event event);

    private static /* synthetic */ void reportNull(int n) {
        Object[] objectArray = new Object[1];
        switch (n) {
            case 1: {
                objectArray[0] = "1";
                break;
            }
            default: {
                objectArray[0] = "0";
                break;
            }
        }
        String string = String.format("Argument %s for @NotNull parameter must not be null", objectArray);
        throw new IllegalArgumentException(string);
    }
}
