/*
 * Copy action that places the identifier of each selected issue on the clipboard, one per line.
 */
package norterex;

class CopyIdAction2 extends IssueCopyAction {
    CopyIdAction2(CommitMessageFromIssuePage page, String copyIdText, TableSelection selection) {
        super(copyIdText, selection);
    }

    @Override
    protected String textOf(IssueItem item) {
        return item.getIdentifier();
    }
}
