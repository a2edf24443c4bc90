/*
 * Copy action that places the title of each selected issue on the clipboard, one per line.
 */
package norterex;

class CopySummaryAction extends IssueCopyAction {
    CopySummaryAction(CommitMessageFromIssuePage page, String copySummaryText, TableSelection selection) {
        super(copySummaryText, selection);
    }

    @Override
    protected String textOf(IssueItem item) {
        return item.getTitle();
    }
}
