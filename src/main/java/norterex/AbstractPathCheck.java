/*
 * Base for patch actions that act on the note entry in an item's data: subclasses decide how an
 * entry is matched, described and applied, while the final methods fix the flow. An item is
 * accepted only when the base check passes, a context exists and the entry is present and matches.
 * Processing then passes the item's model and entry to applyTo. processItem records the described
 * path even when the item or its entry is null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractPathCheck extends PatchActionBase
{
    protected abstract String formatPath(@Nullable NoteEntry entry);

    protected abstract boolean matches(@NotNull NoteEntry entry);

    protected abstract void applyTo(@NotNull Model model, @NotNull NoteEntry entry, @NotNull ActionContext context);


    protected AbstractPathCheck(@NotNull ActionHost host)
    {
        super(host);
    }

    @Override
    protected final void processItem(@Nullable RepositoryViewState item, @Nullable ActionContext context)
    {
        super.processItem(item, context);
        // formatPath receives null when the item is null or its data has no path, so
        // implementations must accept null.
        recordPath(formatPath(getPath(item)));
    }

    @Override
    protected final boolean isCandidate(@NotNull RepositoryViewState item, @NotNull ActionContext context)
    {
        NoteEntry entry = getPath(item);
        return entry != null && matches(entry);
    }

    @Override
    protected boolean accepts(@NotNull RepositoryViewState item, @Nullable ActionContext context)
    {
        // The context null check comes before isCandidate, which expects a non-null context.
        return super.accepts(item, context) && context != null && isCandidate(item, context);
    }

    @Override
    protected final void process(@NotNull RepositoryViewState item, @NotNull ActionContext context)
    {
        // Reached after accepts, so both values are expected; Assertions.notNull checks them.
        applyTo(Assertions.notNull(item.getModel()), Assertions.notNull(getPath(item)), context);
    }

    @Nullable
    private static NoteEntry getPath(@Nullable RepositoryViewState item)
    {
        return (item != null) ? item.getData().getPath() : null;
    }
}
