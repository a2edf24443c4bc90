/*
 * Find-object provider for a log window. It searches the repository behind the graph source and
 * asks whether a found branch should be checked out or revealed. Picked commits and branches are
 * shown through the graph selection. The forLog factory passes the same host as both context and
 * context5.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.Nullable;

/*package*/ class FindObjectLogProvider extends FindObjectProvider {

    final RepositoryActionHost context5;

    final LogModelSource graphSource;
    final GraphSelectionHolder currentResultHolder;
    final BranchNavigator checkoutTarget;

    /*package*/ FindObjectLogProvider(OpenRepositoriesController selection, RepositoryActionHost context, AppContext settings, BranchHolder model, RepositoryActionHost context5, LogModelSource graphSource, GraphSelectionHolder currentResultHolder, BranchNavigator checkoutTarget) {
        super(selection, context, settings, model);

        this.context5 = context5;

        this.graphSource = graphSource;
        this.currentResultHolder = currentResultHolder;
        this.checkoutTarget = checkoutTarget;
    }

    @Override
    protected void applyCommit(Branch target, NodeHandle targetRef) {
        new ChoiceDialog(
                "sgFindObjectOpenBranchLog",
                "Open Branch",
                "What do you want to do with the branch?",
                "You either can check it out or reveal in the Graph.",
                "Check Out",
                "Reveal",
                false,
                context5.getUiContext())
                .show(new FindObjectLogAction(
                        this,
                        target,
                        targetRef
                ));
    }

    @Nullable
    @Override
    protected NodeHandle getTargetRef() {
        // With no model the result is null, and search then returns only the fast results.
        final Model repoSource = graphSource.getModel(false);
        // The search starts at the repository root, unlike the working-copy provider, which uses
        // the selected entry.
        return repoSource != null ? new NodeInfo(repoSource, ContextRef.ROOT) : null;
    }

    @Override
    protected void applyObject(NamedRef target, NodeHandle targetRef) {
        // Commit results arrive as ObjectIdWrapper and replace the graph selection (SET). Branches
        // go through the navigator. Any other NamedRef is ignored.
        if (target instanceof ObjectIdWrapper) {
            currentResultHolder.select(new NavigationRequest(((ObjectIdWrapper) target).getObjectId(), null, SelectionMode.SET));
        } else if (target instanceof Branch) {
            checkoutTarget.navigateTo((Branch) target, currentResultHolder, context5.getUiContext());
        }
    }
}
