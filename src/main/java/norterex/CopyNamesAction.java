/*
 * Copies the names of selected branches, tags and sections to the clipboard as newline-separated
 * text. isCopyable decides whether the action is available, and formatText builds the text. The
 * action hooks cast each context to SelectionContext before delegating, and the label and shortcut
 * are fixed in the constructor.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CopyNamesAction extends RefAction {
    public static boolean isCopyable(@NotNull ItemSelection sel) {
        // Any stash in the selection disables copying, even alongside branches or tags.
        if (sel.hasAnyKind(SelectionKind.stash)) {
            return false;
        }

        return sel.hasAnyKind(SelectionKind.branchLocal, SelectionKind.branchRemote, SelectionKind.tag, SelectionKind.section);
    }

    @NotNull
    public static String formatText(ItemSelection sel) {
        StringBuilder buf = new StringBuilder();
        appendRefs(buf, sel.getBranchRefs());
        appendRefs(buf, sel.getTags());
        for (Object o : sel.getSectionRefs()) {
            String s = (String) o;
            appendSeparator(buf);
            buf.append(s);
        }

        return buf.toString();
    }

    private static void appendRefs(StringBuilder sb, List l) {
        for (Object o : l) {
            BadgeRenderer b = (BadgeRenderer) o;
            appendSeparator(sb);
            sb.append(b.getBranch().getName());
        }
    }

    private static void appendSeparator(StringBuilder sb) {
        // A newline only goes between entries, so there is never a leading or trailing one.
        if (sb.length() > 0) {
            sb.append("\n");
        }
    }

    public static final KeyStroke copyKeyStroke = KeyStroke.create(KeyModifiers.PRIMARY, 67);

    public CopyNamesAction(SelectionContext context, RepositoryActionHost owner, AppContext app) {
        // These super calls bypass this class's own setLabel and setShortcut, which ignore every
        // later change.
        super(context, owner, app);
        super.setLabel("Copy");
        super.setShortcut(copyKeyStroke);
        this.initialize();
    }

    @Override
    public void setLabel(String label) {
    }

    @Override
    public void setShortcut(@Nullable KeyStroke keyStroke) {
    }

    @Override
    protected boolean acceptsMultiple() {
        return true;
    }

    protected boolean canCopy(@NotNull SelectionContext context) {
        return isCopyable(getSelection(context));
    }

    protected boolean isEnabledFor(@NotNull SelectionContext context) {
        return isApplicableTo((Item) context);
    }

    protected void copyNames(@NotNull SelectionContext context) {
        String s = formatText(getSelection(context));
        this.clipboard.copy(s);
    }

    @NotNull
    private ItemSelection getSelection(@NotNull SelectionContext context) {
        return context.select(true);
    }

    @Override
    protected boolean isEnabledForItem(@NotNull Item item) {
        return canCopy((SelectionContext)item);
    }

    @Override
    protected boolean isEnabledFor(@NotNull Object context) {
        return isEnabledFor((SelectionContext)context);
    }

    @Override
    protected void runOn(@NotNull Object context) {
        copyNames((SelectionContext)context);
    }
}
