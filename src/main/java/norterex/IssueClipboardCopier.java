/*
 * Base for commands that copy the selected rows of an issue table to the clipboard, one line per
 * issue, with subclasses choosing each issue's text through issueText. The Object overrides cast
 * to IssueTable and delegate to the typed methods.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

abstract class IssueClipboardCopier extends AbstractClipboardAction {
    protected abstract String issueText(StateEntry stateEntry);

    protected IssueClipboardCopier(String name, IssueTable issueTable) {
        super(issueTable);
        this.setTitle(name);
        this.initialize();
    }

    @Override
    protected boolean hasIssues(@NotNull IssueTable issueTable) {
        // Enabled only when the base check passes and the table holds at least one issue.
        return super.hasIssues(issueTable) && issueTable.getIssueCount() > 0;
    }

    protected void copyIssues(@NotNull IssueTable issueTable) {
        List<StateEntry> selectedIssues = issueTable.getSelectedIssues();
        // With no selected row nothing is copied and the clipboard keeps its contents.
        if (selectedIssues.isEmpty()) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (StateEntry stateEntry : selectedIssues) {
            // A newline goes before every entry but the first, so the copied text has no trailing
            // line break.
            if (stringBuilder.length() > 0) {
                stringBuilder.append("\n");
            }
            stringBuilder.append(this.issueText(stateEntry));
        }
        UiThread.copyToClipboard(stringBuilder.toString());
    }

    @Override
    protected void performAction(@NotNull Object object) {
        this.copyIssues((IssueTable)object);
    }

    @Override
    protected boolean hasIssues(@NotNull Object object) {
        return this.hasIssues((IssueTable)object);
    }
}
