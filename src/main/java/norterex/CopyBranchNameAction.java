/*
 * Copies the selected pull request, or else the selected branch name, to the clipboard. Both
 * isEnabled and execute read the same ref selection and prefer a pull request over branch data.
 * isActive also counts a selected pull request beyond what the base action accepts.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CopyBranchNameAction extends AbstractBranchAction
{

    public CopyBranchNameAction(ActionHost host)
    {

        super(host);
    }


    @Override
    protected boolean isEnabled(@NotNull RepositoryViewState ctx, @NotNull ActionContext actionContext)
    {

        RefSelection selection = ctx.getRefSelection();
        GitHubPullRequest pr = selection.getPullRequest();
        RefData selectedRef = selection.getBranchData();
        return (pr != null || selectedRef != null);
    }


    @Override
    protected void execute(@NotNull RepositoryViewState ctx, @NotNull ActionContext actionContext)
    {

        RefSelection refSelection = ctx.getRefSelection();
        RefData selectedRef = refSelection.getBranchData();
        GitHubPullRequest pr = refSelection.getPullRequest();
        String content;
        // A pull request numbered 42 titled Fix login copies as "#42 Fix login"; the branch data
        // is then ignored.
        if (pr != null) {
            content = "#" + pr.getNumber() + " " + pr.getTitle();
        } else if (selectedRef != null) {
            content = selectedRef.getRef().getName();
        } else {
            // Reached only when neither is selected, which isEnabled rules out, so execute expects
            // that check to have passed.
            throw new GitRuntimeException();
        }
        actionContext.getAppContext().copyToClipboard(content);
    }

    @Override
    protected boolean isActive(@NotNull RepositoryViewState ctx, @Nullable ActionContext actionContext)
    {

        if (super.isActive(ctx, actionContext)) {
            return true;
        }
        GitHubPullRequest pr = ctx.getRefSelection().getPullRequest();
        return (pr != null);
    }
}
