/*
 * Paints the refs column. For each commit it lays out left refs, then the before-message labels,
 * the in-front-of-author labels anchored at the right edge, the subclass's drawRefs, and finally
 * the after-message labels. measureWidth is the per-pass setup: it builds the palette, the icon
 * layouts, the settings flags and a TransformHelper, all of which paintCell uses. reset drops the
 * palette and disposes the helper. paintCell records a per-commit limit that isWithinLimit later
 * checks. configure and reset2 swap the RefPairSource.
 */
package norterex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract class RefsColumnRenderer extends AbstractLogColumnRenderer
{
    /**
     * Maps each painted Commit to the Integer value of its Counter. It is cleared on every measure
     * pass and by reset2.
     */
    private final Map rowLimits = new HashMap<>();

    private final StyleFactory styleFactory;
    private final @NotNull DrawerFactory drawerFactory;

    protected abstract int drawRefs( final Commit r, final int x, final int y, final int width, final int rowHeight,
            final GC gc, final Color selBg, final Color selFg, final Display display, IndexedCellStyle style,
            final LaneProvider layout2, final Event event );

    /**
     * The default instance has no control, so configure must run before anything asks this source
     * for its size.
     */
    private RefPairSource pairSource;

    private CellLayout fillLayout;
    private CellLayout beforeLayout;
    private CellLayout inFrontLayout;
    private ColorScheme palette;
    private boolean compactMode;
    private boolean skipLeftRefs;
    private int lastRefWidth;
    private TransformHelper textContext;

    protected @NotNull abstract ColorScheme createPalette();

    protected RefsColumnRenderer( final @NotNull StyleFactory styleFactory, final @NotNull DrawerFactory drawerFactory )
    {
        pairSource = new RefPairSource( RefPairFactory.create(), CommentProvider.empty(), drawerFactory );
        this.styleFactory = styleFactory;
        this.drawerFactory = drawerFactory;
    }

    @Override protected int measureWidth( final @NotNull GraphModel model, final int maxLane, final boolean compactMode,
            final GC gc, final Display display, final Event event )
    {
        // A new palette is created on each measure pass, and the marker and lines icons below are
        // built from it.
        palette = createPalette();

        // The icons use the display's character width as their height.
        final int defaultIconHeight = FontUtil.charWidth( display );

        fillLayout = new ArrowIcon( true, defaultIconHeight );
        beforeLayout = new MarkerIcon( palette, defaultIconHeight );
        inFrontLayout = new LinesIcon( palette, maxLane, defaultIconHeight );

        rowLimits.clear();

        this.compactMode = LogGraphSettings.compactRefs.get();
        skipLeftRefs = LogGraphSettings.skipLeftRefs.get();
        textContext = new TransformHelper( gc );
        return -1;
    }

    @Override protected void prepare( final List entries, final int x, final int y, final int width,
            final int lineHeight, final boolean building, final boolean hascherry,
            final Color textColor, final Color[] textColors, final GC gc,
            final Event event )
    {
        // rows are drawn only when there are entries and building is true. Otherwise lastRefWidth
        // keeps its earlier value.
        if( !entries.isEmpty() && building )
        {
            lastRefWidth = RowsDrawer.drawRows( entries, x, y, lineHeight, hascherry, gc, styleFactory, palette, textColors,
                    textContext );
        }
    }

    protected void paintCell( final Commit r, final @NotNull GraphModel gm,
            final int row, final int x, final int y, final int textY, final int width, final int height,
            final int textHeight,
            final boolean selectionInProgress, final boolean reverseSelection, final boolean halfSelection,
            final Color selBg, final Color selFg, final GC gc, final Display display, final Event event )
    {
        // The event's widget must be a Control, or the cast throws.
        final int fontHeight = FontUtil.lineHeight( (Control)event.widget );

        final IndexedCellStyle style = new IndexedCellStyle( x, y, halfSelection, gc.getBackground(), palette, fillLayout,
                beforeLayout, inFrontLayout, fontHeight );

        final CommitRefRow refSource = r.getRefSource();
        final Counter rc = new Counter();

        int x0 = x;
        final int x1 = x + width;

        // With skipLeftRefs set, no left refs are laid out and x0 stays at x.
        if( !skipLeftRefs )
        {
            x0 += refSource.layout( textHeight, reverseSelection, gc, pairSource, style, true, rc );
        }

        final Color overlayColor = palette.getOverlayColor( refSource, selectionInProgress );
        // When the palette gives an overlay colour, it replaces selBg for every label drawn after
        // this point.
        final Color effectiveBg = overlayColor != null ? overlayColor : selBg;
        // BEFORE_MESSAGE advances x0 from the left. IN_FRONT_OF_AUTHOR is measured back from the
        // right edge x1, and the resulting x2 caps the space for drawRefs and AFTER_MESSAGE. Both
        // base hooks return x unchanged, so by default x2 equals x1.
        x0 = measureRef( r, x0, textY, textHeight, x1 - x0, gc, effectiveBg, selFg, display, style, pairSource, event,
                refSource.newDrawer(), MessagePosition.BEFORE_MESSAGE );

        final int x2 = measureRefAt( r, x1, textY, textHeight, gc, effectiveBg, selFg, display, style, pairSource, event,
                refSource.newDrawer(), MessagePosition.IN_FRONT_OF_AUTHOR );

        if( !compactMode )
        {
            // drawRefs returns the new x, and three character widths of padding are added. For
            // example, 120 plus 3×7 gives an x0 of 141.
            x0 = drawRefs( r, x0, textY, x2 - x0, textHeight, gc, effectiveBg, selFg, display, style, pairSource, event ) +
                    3 * FontUtil.charWidth( display );
        }

        // The position returned for AFTER_MESSAGE is not used.
        measureRef( r, x0, textY, textHeight, x2 - x0, gc, effectiveBg, selFg, display, style, pairSource, event,
                refSource.newDrawer(), MessagePosition.AFTER_MESSAGE );

        // Only the left layout receives rc. With skipLeftRefs set, the stored limit is whatever
        // value a new Counter holds.
        this.rowLimits.put( r, rc.value() );
    }

    @Override protected void reset()
    {
        // Clearing the palette means measureWidth must run again before the next paintCell.
        palette = null;

        if( textContext != null )
        {
            textContext.dispose();
        }
    }

    protected void paintItems( final @NotNull Commit r, final int y, final @NotNull LogEntry entry,
            final BooleanFlag selectable )
    {
        drawItems( r, y, entry, selectable );
    }

    protected int measureRef( final Commit r, int x, final int y, final int height,
            final int width, final GC gc, final Color selBg, final Color selFg,
            final Display display, final IndexedCellStyle style, final LaneProvider layout2, final Event event,
            final @NotNull RowFactoryApi factory, final MessagePosition position )
    {
        // A hook that consumes no space by default; overrides return the x after their labels.
        return x;
    }

    protected int measureRefAt( final Commit r, final int x, final int y, final int height,
            final GC gc, final Color selBg, final Color selFg,
            final Display display, final IndexedCellStyle style,
            final LaneProvider layout2, final Event event,
            final @NotNull RowFactoryApi factory, final MessagePosition position )
    {
        // Anchored at the right edge; overrides return the leftmost x they used.
        return x;
    }

    public int getLastRefWidth()
    {
        return lastRefWidth;
    }

    public void resetLastRefWidth()
    {
        // lastRefWidth is set only in prepare, so after this call it stays 0 until a building
        // prepare with entries.
        lastRefWidth = 0;
    }

    protected void drawItems( final @NotNull Commit r, final int y, final @NotNull LogEntry entry,
            final @NotNull BooleanFlag selectable)
    {
        final RefSource source = r.getRefSource();
        // The drawers are built for the given y and each one writes into the same entry in order.
        final List<BaseRow> rows = source.buildDrawers( y );

        final Iterator iter = rows.iterator();

        while( iter.hasNext() )
        {
            final BaseRow drawer = (BaseRow)iter.next();

            drawer.handle( entry );

            if( !drawer.isSelectable() )
            {
                // The flag is only ever cleared here, so the caller must set its starting value.
                selectable.set( false );
            }

            // Indentation goes between drawers, not after the last: three drawers give two
            // indent(2) calls.
            if( iter.hasNext() )
            {
                entry.indent( 2 );
            }
        }
    }

    public void configure( final RefPairFactory factory, final CommentProvider comments, final Control control )
    {
        pairSource = new RefPairSource( factory, comments, drawerFactory );
        // Setting control here is what makes the new source's getWidth and getHeight usable.
        pairSource.control = control;
    }

    protected boolean isWithinLimit( final Commit r, final int column )
    {
        Integer limit = (Integer) rowLimits.get( r );

        if( limit == null )
        {
            return true; // No limit recorded yet for this row
        }

        // The limit is exclusive: a limit of 3 allows columns 0 to 2.
        return column < limit;
    }

    public void reset2()
    {
        // Restores the empty comment provider and a source with no control, and forgets all
        // recorded limits. The palette and layouts are kept.
        pairSource = new RefPairSource( RefPairFactory.create(), CommentProvider.empty(), drawerFactory );
        rowLimits.clear();
    }

    @Override protected void onRowAction( final @NotNull Linkable r, final int row, final @NotNull LogEntry entry,
            final BooleanFlag isSelectable )
    {
        paintItems( (Commit)r, row, entry, isSelectable );
    }

    @Override protected void paint( final Linkable linkable, final @NotNull GraphModel model,
            final int lanesCount, final int x, final int y, final int maxWidth, final int height, final int type,
            final int type2,
            final boolean compactMode, final boolean findEnabled, final boolean widthAll, final Color bg,
            final Color fg, final GC gc, final Display display, final Event event )
    {
        // Arguments are forwarded by position, so lanesCount becomes row and maxWidth becomes
        // textY.
        paintCell( (Commit)linkable, model, lanesCount, x, y, maxWidth, height, type, type2, compactMode, findEnabled,
                widthAll, bg, fg, gc, display, event );
    }
}
