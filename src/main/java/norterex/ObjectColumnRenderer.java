/*
 * Paints a column that shows each commit's getValue() as text formatted by the subclass. The
 * column width comes only from the subclass's measureWidth and does not depend on row contents.
 * Painting and copying both skip commits whose value is null. The Linkable entry points cast to
 * Commit and forward.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract class ObjectColumnRenderer extends AuxColumnRenderer
{
    protected abstract int measureWidth( GC gc );

    protected abstract String formatValue( Object value );

    @Override protected int computeWidth( final @NotNull GraphModel model, final int maxCommits,
            final boolean widthAll, final GC gc, final Display display, final Event event )
    {
        // The model, maxCommits and the other arguments are ignored, so every row must fit the
        // fixed width the subclass measures.
        return measureWidth( gc );
    }

    protected void paintCell( final Commit r, final @NotNull GraphModel gm,
            final int row, final int x, int y, final int textY, final int width, final int height,
            final int textHeight,
            final boolean selectionInProgress, final boolean reverseSelection, final boolean halfSelection,
            final Color selBg, final Color selFg, final GC gc, final Display display, final Event event )
    {
        final Object render = r.getValue();

        if( render != null )
        {
            // The value is drawn left-aligned at x, with no clipping to width.
            gc.drawString( formatValue( render ), x, textY  );
        }
    }

    @Override protected void reset()
    {
    }

    public void appendText( final Commit r, final StringBuilder result )
    {
        final Object render = r.getValue();

        if( render != null )
        {
            // A null value appends nothing, not even a separator.
            result.append( formatValue( render ) );
        }
    }

    @Override protected void drawCell( final Linkable linkable, final @NotNull GraphModel model,
            final int lanesCount, final int x, final int y, final int maxWidth, final int height, final int type,
            final int type2,
            final boolean compactMode, final boolean findEnabled, final boolean widthAll, final Color bg,
            final Color bg2, final GC gc, final Display display, final Event event )
    {
        // Arguments are forwarded by position, so lanesCount becomes row, maxWidth becomes textY
        // and height becomes width.
        paintCell( (Commit)linkable, model, lanesCount, x, y, maxWidth, height, type, type2, compactMode, findEnabled,
                widthAll, bg, bg2, gc, display, event );
    }

    @Override public void appendText( final Linkable r0, final StringBuilder result )
    {
        appendText( (Commit)r0, result );
    }
}
