/*
 * Path check that removes note entries: an entry is a candidate when RemoveNoteActions.canRemove
 * allows it, it is described with describeRemove, and it is removed through the context's
 * executor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExtensionCheck extends AbstractPathCheck
{
    /**
     * One RemoveNoteActions instance serves both the matching and the removal steps of this check.
     */
    private final RemoveNoteActions store = new RemoveNoteActions();

    public ExtensionCheck(@NotNull ActionHost host)
    {
        super(host);
    }

    @Override
    protected String formatPath(@Nullable NoteEntry entry)
    {
        return RemoveNoteActions.describeRemove(entry);
    }

    @Override
    protected boolean matches(@NotNull NoteEntry entry)
    {
        return store.canRemove(entry);
    }

    @Override
    protected void applyTo(@NotNull Model model, @NotNull NoteEntry entry, @NotNull ActionContext context)
    {
        store.remove(entry, model, context.getExecutor());
    }
}
