/*
 * Background task tied to an issue selection dialog. When it delivers, it reads the dialog's
 * currently selected issues and passes that list unchanged to the consumer.
 */
package norterex;

import java.util.List;
import java.util.function.Consumer;

class IssueFetchCallback
        extends BackgroundTask {
    final IssueSelectionDialog dialog;
    final Consumer consumer;

    IssueFetchCallback(GitLabIssueSelector gitLabIssueSelector, IssueSelectionDialog issueSelectionDialog, Consumer consumer) {
        this.dialog = issueSelectionDialog;
        this.consumer = consumer;
    }

    @Override
    protected void deliverIssues() {
        List list = this.dialog.getSelectedIssues();
        this.consumer.accept(list);
    }

    @Override
    public void handleOption(int n) {
        super.handleOption(n);
    }
}
