/*
 * Renders a commit item as its extra text. It reports itself available only when the view state
 * has head info whose head is not detached; a missing head info counts as unavailable, the same as
 * a detached head.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AvailabilityRenderer extends ViewerItemBase
{
    AvailabilityRenderer( ActionHost host, AppContext app )
    {
        super( host, app );
    }
    
    @Override
    protected boolean isAvailable 
        ( @NotNull RepositoryViewState ctx, @Nullable ActionContext actionCtx )
    {
        HeadInfo head = ctx.getState().getHeadInfo();
        return (head == null)? false : !head.getHead().isDetached();
    }

    @Override
    protected @NotNull String render(@NotNull CommitItem item)
    {
        return item.getExtraText();
    }
}
