/*
 * Periodic updater that copies the panel's detail text into the progress label's tooltip;
 * setDetailText requests each run.
 */
package norterex;

class StatusUpdateJob extends UiUpdater {

    final StatusBarPanel owner;

    StatusUpdateJob(StatusBarPanel owner, int period, boolean delayAfter, CallbackExecutor util) {
        super(period, delayAfter, util);
        this.owner = owner;
    }

    @Override
    protected void update() {
        this.owner.progressBar.setToolTipText(this.owner.detailText);
    }
}
