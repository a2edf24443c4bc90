/*
 * Base for context-menu actions that copy one text per selected issue to the clipboard; subclasses
 * choose that text in textOf. The Object-typed copy and canCopy cast their argument to
 * TableSelection and delegate.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

abstract class IssueCopyAction extends SelectionAction {
    protected abstract String textOf(IssueItem item);

    protected IssueCopyAction(String name, TableSelection selection) {
        super(selection);
        setText(name);
        applyDefaults();
    }

    @Override
    protected boolean canCopy(@NotNull TableSelection selection) {
        // The action is enabled only when the base class allows it and at least one row is
        // selected.
        return super.canCopy(selection) && selection.getCount() > 0;
    }

    protected void copyToClipboard(@NotNull TableSelection selection) {
        List<IssueItem> items = selection.getItems();
        if (items.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (IssueItem item : items) {
            // Adds the separator only between entries: texts "A" and "B" become "A\nB". An empty
            // selection copies nothing.
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(textOf(item));
        }
        UiThread.setClipboardText(sb.toString());
    }

    @Override
    protected void copy(@NotNull Object object) {
        copyToClipboard((TableSelection) object);
    }

    @Override
    protected boolean canCopy(@NotNull Object object) {
        return canCopy((TableSelection) object);
    }
}
