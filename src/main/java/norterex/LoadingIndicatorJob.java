/*
 * Repeating UI job that sets the status bar's progress label to the loading icon on each refresh;
 * StatusUpdate starts and stops it.
 */
package norterex;

import org.eclipse.swt.widgets.Widget;

class LoadingIndicatorJob extends UiJob {

    final StatusBarPanel owner;

    LoadingIndicatorJob(StatusBarPanel owner, int taskInterval, boolean lock, Widget refresh) {
        super(taskInterval, lock, refresh);
        this.owner = owner;
    }

    @Override
    protected void refresh() {
        this.owner.progressBar.applyValue(Theme.loadingIcon());
    }
}
