/*
 * Paints a text column whose strings come from the subclass's getText, which may use the previous
 * row. The width pass scans the rows with no previous row and measures each distinct string once,
 * after localizing it. paintCell looks up the previous row, then draws the localized text through
 * the overridable drawText. appendText copies the raw text.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TextColumnRenderer extends AuxColumnRenderer
{
    protected abstract @Nullable String getText( @NotNull Commit r, @Nullable Commit previousRow );

    protected TextColumnRenderer()
    {
    }

    @Override protected int computeWidth( final @NotNull GraphModel model,
            final int lanesCount,
            final boolean widthAll,
            final GC gc, final Display display,
            final Event event )
    {
        final Set<String> texts = new HashSet<>();

        for( int i = 0; i < model.getMaxLane(); i++ )
        {
            final Commit r = (Commit)model.getItem( i );

            if( r != null )
            {
                // Measuring passes a null previous row, so text that depends on the previous row
                // is sized in its standalone form.
                final String text = getText( r, null );

                if( text != null )
                {
                    texts.add( text );
                }
            }
        }

        int maxWidth = 0;

        for( final String text : texts )
        {
            // The localized form is measured because that is what drawText paints.
            maxWidth = Math.max( maxWidth, gc.stringExtent( localize( text ) ).x );
        }

        return maxWidth;
    }

    protected void paintCell( final Commit r, final @NotNull GraphModel gm,
            final int row, final int x, final int y, final int textY, final int width, final int height,
            final int textHeight,
            final boolean selectionInProgress, final boolean reverseSelection, final boolean halfSelection,
            final Color selBg, final Color selFg, final GC gc, final Display display, final Event event )
    {
        final Commit previousRow;

        if( row > 0 )
        {
            // The previous item is read at getRowCount() + row - 1. For example, with a row count
            // of 50 and row 3, item 52 is read. Row 0 gets null.
            previousRow = (Commit)gm.getItem( gm.getRowCount() + row - 1 );
        }
        else
        {
            previousRow = null;
        }

        final String text = getText( r, previousRow );

        if( text == null )
        {
            return;
        }

        drawText( text, r, x, y, textY, textHeight, gc );
    }

    @Override protected void reset()
    {
    }

    public void appendText( final Commit r, final StringBuilder result )
    {
        // Copied text is the unlocalized getText result, taken with no previous row.
        result.append( getText( r, null ) );
    }

    protected void drawText( final String text, final Commit r, final int x, final int y, final int textY,
            final int textHeight, final GC gc )
    {
        // Drawn left-aligned at x. The r and y arguments are unused here but are available to
        // overrides.
        gc.drawString( localize( text ), x, textY );
    }

    protected String localize( final String text )
    {
        return TextUtil.toDisplayText( text );
    }

    @Override protected void drawCell( final Linkable linkable, final @NotNull GraphModel model,
            final int lanesCount, final int x, final int y, final int maxWidth, final int height, final int type,
            final int type2,
            final boolean compactMode, final boolean findEnabled, final boolean widthAll, final Color bg,
            final Color bg2, final GC gc, final Display display, final Event event )
    {
        // Arguments are forwarded by position, so lanesCount becomes row and type2 becomes
        // textHeight.
        paintCell( (Commit)linkable, model, lanesCount, x, y, maxWidth, height, type, type2, compactMode, findEnabled,
                widthAll, bg, bg2, gc, display, event );
    }

    @Override public void appendText( final Linkable r0, final StringBuilder result )
    {
        appendText( (Commit)r0, result );
    }
}
