/*
 * Paints a date column in the log graph and copies dates as text. Subclasses supply each commit's
 * date, and a null date leaves the cell blank and adds no text. The short format is used for
 * painting and for measuring width. The long format is used for copied text. The width pass scans
 * the rows and measures each distinct digit pattern once. The Linkable entry points cast to Commit
 * and forward to the Commit overloads.
 */
package norterex;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DateColumnRenderer extends AuxColumnRenderer
{
    /**
     * The short format drives cell text and column width, and the long format drives appendText,
     * so the two can differ in length.
     */
    private final DateFormats formatters;

    /**
     * Returning null means the row shows nothing and contributes nothing to the measured width.
     */
    protected abstract @Nullable Date getDate( Commit r );

    protected DateColumnRenderer( final @NotNull DateFormats formatters )
    {
        this.formatters = formatters;
    }

    @Override protected int computeWidth( final @NotNull GraphModel model, final int maxCommits,
            final boolean useBoldFont, final GC gc, final Display display, final Event event )
    {
        final Set<String> texts = new HashSet<>();

        // Indices 0 to getMaxLane()-1 are read as row items, and null items are skipped.
        for( int i = 0; i < model.getMaxLane(); i++ )
        {
            final Commit r = (Commit)model.getItem( i );

            if( r != null )
            {
                final String text = formatDate( r );

                if( text != null )
                {
                    // Measure with every digit as '9' to get a stable width
                    final StringBuilder builder = new StringBuilder();

                    // Replacing digits makes equal patterns collapse to one set entry: "3/7/24"
                    // and "5/1/19" both become "9/9/99". Each shape is measured once, with the
                    // usually widest digit.
                    for( int j = 0; j < text.length(); j++ )
                    {
                        final char c = text.charAt( j );

                        if( Character.isDigit( c ) )
                        {
                            builder.append( "9" );
                        }
                        else
                        {
                            builder.append( c );
                        }
                    }

                    texts.add( builder.toString() );
                }
            }
        }

        // With no dated rows the set is empty and the width is 0.
        int maxWidth = 0;

        for( final String text : texts )
        {
            maxWidth = Math.max( maxWidth, gc.stringExtent( text ).x );
        }

        return maxWidth;
    }

    protected void paintCell( final Commit r, final @NotNull GraphModel gm,
            final int row, final int x, final int y, final int textY, final int width, final int height,
            final int textHeight,
            final boolean selectionInProgress, final boolean reverseSelection, final boolean halfSelection,
            final Color selBg, final Color selFg, final GC gc, final Display display, final Event event )
    {
        final String text = formatDate( r );

        if( text == null )
        {
            return;
        }

        // The text is right-aligned so its right edge meets x + width. For example, x=10, width=80
        // and a 50-pixel text draw at x=40.
        final int w = gc.stringExtent( text ).x;
        gc.drawString( text, x + width - w, textY );
    }

    @Override protected void reset()
    {
    }

    public void appendText( final Commit r, final StringBuilder result )
    {
        final Date date = getDate( r );

        if( date == null )
        {
            return;
        }

        result.append( formatters.getLongFormat().getDateFormat().format( date ) );
    }

    private @Nullable String formatDate( final Commit r )
    {
        final Date date = getDate( r );
        return date != null ? formatters.getShortFormat().format( date ) : null;
    }

    @Override protected void drawCell( final Linkable linkable, final @NotNull GraphModel model,
            final int lanesCount, final int x, final int y, final int maxWidth, final int height, final int type,
            final int type2,
            final boolean compactMode, final boolean findEnabled, final boolean widthAll, final Color bg,
            final Color bg2, final GC gc, final Display display, final Event event )
    {
        // Arguments are forwarded by position, so lanesCount arrives as row, maxWidth as textY,
        // height as width, type2 as textHeight, and bg/bg2 as selBg/selFg.
        paintCell( (Commit)linkable, model, lanesCount, x, y, maxWidth, height, type, type2, compactMode, findEnabled,
                widthAll, bg, bg2, gc, display, event );
    }

    @Override public void appendText( final Linkable r0, final StringBuilder result )
    {
        appendText( (Commit)r0, result );
    }
}
