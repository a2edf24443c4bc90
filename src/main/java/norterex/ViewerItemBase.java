package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry of a commit viewer that shows a text of the commit item; subclasses give the text and may limit when the
 * entry is available.
 */
abstract class ViewerItemBase
{
    @NotNull
    protected final ActionHost host;
    @NotNull
    protected final AppContext app;

    protected ViewerItemBase( @NotNull ActionHost host, @NotNull AppContext app )
    {
        // Subclasses use the host and the application context when they render or check
        // availability.
        this.host = host;
        this.app = app;
    }

    /**
     * The text this entry shows for the item.
     */
    @NotNull
    protected abstract String render( @NotNull CommitItem item );

    /** Whether the entry is offered in the context; by default always. */
    protected boolean isAvailable( @NotNull RepositoryViewState ctx, @Nullable ActionContext actionCtx )
    {
        return true;
    }
}
