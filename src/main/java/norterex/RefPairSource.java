/*
 * Adapts a ref-pair factory, a comment provider and a drawer factory into a LaneProvider. Lane
 * connections come from the commit's ref pairs, lane colour comes from the comment handler, and
 * drawers come from the drawer factory. GraphRow arguments are cast to Commit. The reported size
 * is square and is derived from the control field, which must be assigned before either size
 * method is called.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefPairSource implements LaneProvider
{
    private final RefPairFactory pairFactory;
    private final CommentProvider commentProvider;
    private final DrawerFactory drawerFactory;
    /**
     * Assigned after construction, for example by RefsColumnRenderer.configure. getHeight
     * dereferences it directly.
     */
    Control control;

    protected RefPairSource( final RefPairFactory pairFactory, final CommentProvider commentProvider,
            final @NotNull DrawerFactory drawerFactory )
    {
        this.pairFactory = pairFactory;
        this.commentProvider = commentProvider;
        this.drawerFactory = drawerFactory;
    }

    @Override public int getWidth()
    {
        return getHeight();
    }

    @Override public int getHeight()
    {
        // Takes the larger of rowUnit line heights and a quarter of the control's width. For
        // example, a 400-pixel-wide control gives at least 100.
        return Math.max( Sizes.rowUnit * FontUtil.lineHeight( control ), control.getSize().x / 4 );
    }

    public @NotNull List<RefPair> getRefPairs( final @NotNull Commit commit )
    {
        return pairFactory.createRefPairs( commit );
    }

    @Override public RefLabelDrawer createDrawer( final @NotNull DrawContext base, final @NotNull CommitRefRow spec,
            final @Nullable IndexedCellStyle area,
            final int align )
    {
        return drawerFactory.createDrawer( base, spec, area, align );
    }

    public @Nullable ActionHandler getComment( final @NotNull Commit r )
    {
        return commentProvider.getComment( r );
    }

    @Override public @Nullable ActionHandler getLaneColor( final @NotNull GraphRow r )
    {
        // The comment handler is returned as the lane colour, so the empty provider yields null
        // here.
        return getComment( (Commit) r );
    }

    @Override public @NotNull List<RefPair> getLaneConnections( final @NotNull GraphRow r )
    {
        return getRefPairs( (Commit) r );
    }
}
