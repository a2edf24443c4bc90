/*
 * Judges whether a selection holds a removable tag or stash and, when run, copies that ref's name
 * to the clipboard. The static checks work on an ItemSelection. The instance methods take that
 * selection from the SelectionContext and feed the action's enablement and run hooks.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

public final class DeleteRefAction extends RefAction {
    public static boolean isRemovable(@NotNull ItemSelection sel) {
        BadgeRenderer t = sel.getTag();
        StashItem s = sel.getStash();
        // Exactly one of tag and stash must be present. A tag alone counts only if it has a tag
        // name, a stash alone always counts, and both or neither give false.
        if (t != null && s == null)
            return t.getTagName() != null;
        else if (t == null && s != null)
            return true;
        return false;
    }

    public static boolean isTagOrStash(@NotNull ItemSelection sel) {
        return sel.hasExactlyKinds(SelectionKind.tag, SelectionKind.stash);
    }

    @NotNull
    public static String getRefName(ItemSelection sel) {
        // A named tag wins over a stash, whose branch full name is used instead. With neither, the
        // result is an empty string.
        BadgeRenderer t = sel.getTag();
        if (t != null) {
            String s = t.getTagName();
            if (s != null)
                return s;
        }

        StashItem s = sel.getStash();
        if (s != null)
            return s.getBranch().getFullName();

        return "";
    }

    public DeleteRefAction(SelectionContext context, RepositoryActionHost owner, AppContext app) {
        super(context, owner, app);
        this.initialize();
    }

    @Override
    protected boolean acceptsMultiple() {
        return true;
    }

    protected boolean canRemove(@NotNull SelectionContext context) {
        return isRemovable(getSelection(context));
    }

    protected boolean isTagOrStashItem(@NotNull SelectionContext context) {
        return isTagOrStash(getSelection(context));
    }

    protected void copyRefName(@NotNull SelectionContext context) {
        String s = getRefName(getSelection(context));
        this.clipboard.copy(s);
    }

    @NotNull
    private ItemSelection getSelection(@NotNull SelectionContext context) {
        return context.select(true);
    }

    @Override
    protected boolean isEnabledForItem(@NotNull Item item) {
        return canRemove((SelectionContext)item);
    }

    @Override
    protected boolean isEnabledFor(@NotNull Object context) {
        return isTagOrStashItem((SelectionContext)context);
    }

    @Override
    protected void runOn(@NotNull Object context) {
        copyRefName((SelectionContext)context);
    }
}
