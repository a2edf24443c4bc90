/*
 * Clipboard copy command that puts each selected issue's value text on its own line.
 */
package norterex;

class IssueTitleRenderer extends IssueClipboardCopier {
    IssueTitleRenderer(IssueSelectionDialog dialog, String name, IssueTable issueTable) {
        super(name, issueTable);
    }

    @Override
    protected String issueText(StateEntry stateEntry) {
        return stateEntry.getValue();
    }
}
