/*
 * Applies one busy-count snapshot from StatusBarPanel to its progress label on the UI thread.
 */
package norterex;

class StatusUpdate implements Runnable {

    final int showRefreshing;
    final StatusBarPanel owner;

    StatusUpdate(StatusBarPanel owner, int status) {
        this.owner = owner;
        this.showRefreshing = status;
    }

    @Override
    public void run() {
        // A positive count sets pendingText to Refreshing... if it is unset, then starts the
        // loading job and shows the pending and detail texts. If stopRefreshing has dropped the
        // job, the method returns before touching the label.
        if (this.showRefreshing > 0) {
            synchronized (this) {
                if (this.owner.pendingText == null) {
                    this.owner.pendingText = "Refreshing...";
                }

                if (this.owner.loadingJob == null) {
                    return;
                }

                this.owner.loadingJob.start();
            }

            this.owner.progressBar.setText(this.owner.pendingText);
            this.owner.progressBar.setToolTipText(this.owner.detailText);
        } else {
            // A count of zero or below stops the job and resets the text, icon and tooltip.
            synchronized (this) {
                if (this.owner.loadingJob != null) {
                    this.owner.loadingJob.stop();
                }
            }

            this.owner.progressBar.setText((String) null);
            this.owner.progressBar.setValue(Theme.defaultIcon());
            this.owner.progressBar.setToolTipSource((StyledTextBuilder) null);
        }

    }
}
