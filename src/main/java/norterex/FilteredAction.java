/*
 * Base for patch actions that are enabled only on the working-tree view, and only when the current
 * selection is filtered and the subclass's matches check accepts it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class FilteredAction extends PatchActionBase
{

    protected abstract boolean matches(@NotNull FilterTarget selection);

    protected FilteredAction(ActionHost host)
    {

        super(host);
    }

    @Override
    protected boolean isEnabled(@NotNull RepositoryViewState ctx, @NotNull ActionContext actionContext)
    {

        if (ctx.getView() != RepositoryView.wt) {
            return false;
        }
        FilterTarget selection = ctx.getSelection();
        // The && short-circuits, so matches is called only for filtered selections.
        return (selection.isFiltered() && matches(selection));
    }
}
