/*
 * Patch action that adds a note to the change held in an item's data. It accepts an item only when
 * a context is given, the model's notes report includesNotes(false) and the data holds a change.
 * It then runs a new AddNoteAction with the context's executor and services.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchCheck extends PatchActionBase
{
    public BranchCheck(@NotNull ActionHost host)
    {
        super(host);
    }

    @Override
    protected boolean isCandidate(@NotNull RepositoryViewState item, @NotNull ActionContext context)
    {
        return item.getModel().getNotes().includesNotes(false) && item.getData().getChange() != null;
    }

    @Override
    protected boolean accepts(@NotNull RepositoryViewState item, @Nullable ActionContext context)
    {
        // Acceptance rests only on the context being present and isCandidate; super.accepts is not
        // consulted.
        return context != null && isCandidate(item, context);
    }

    @Override
    protected void process(@NotNull RepositoryViewState item, @NotNull ActionContext context)
    {
        Model model = Assertions.notNull(item.getModel());
        CommitChange change = Assertions.notNull(item.getData().getChange());
        new AddNoteAction(context.getExecutor(), context.getServices()).addNote(change, model);
    }
}
