/*
 * Clipboard copy command that puts each selected issue's key on its own line; the dialog argument
 * is not stored.
 */
package norterex;

class IssueKeyRenderer extends IssueClipboardCopier {
    IssueKeyRenderer(IssueSelectionDialog dialog, String name, IssueTable issueTable) {
        super(name, issueTable);
    }

    @Override
    protected String issueText(StateEntry stateEntry) {
        return stateEntry.getKey();
    }
}
