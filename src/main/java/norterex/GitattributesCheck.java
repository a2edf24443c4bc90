/*
 * Path check that resolves note entries: an entry is a candidate when ResolveNoteActions reports
 * it open, it is described with describeResolve, and it is resolved through the context's
 * executor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitattributesCheck extends AbstractPathCheck
{
    /**
     * One ResolveNoteActions instance serves both the open test and the resolve step of this
     * check.
     */
    private final ResolveNoteActions store = new ResolveNoteActions();

    public GitattributesCheck(@NotNull ActionHost host)
    {
        super(host);
    }

    @Override
    protected String formatPath(@Nullable NoteEntry entry)
    {
        return ResolveNoteActions.describeResolve(entry);
    }

    @Override
    protected boolean matches(@NotNull NoteEntry entry)
    {
        return store.isOpen(entry);
    }

    @Override
    protected void applyTo(@NotNull Model model, @NotNull NoteEntry entry, @NotNull ActionContext context)
    {
        store.resolve(entry, model, context.getExecutor());
    }
}
