/*
 * Builds and drives a status bar with a status text, a count field, a progress label with an icon,
 * and a progress panel. setBusy keeps a busy counter, and setBusy and setPendingText post a
 * StatusUpdate with the current count to the UI thread, which starts or stops the loading job and
 * sets the label. Detail text reaches the tooltip through the periodic update job. createControl
 * must run before any setter that touches the controls.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public final class StatusBarPanel implements CallbackExecutor, Progress {

    private static final Comparable priority = new IntComparable(1);
    private final ListenerList listeners;
    private final UiUpdater updateJob;
    private final Shell shell;
    private ComboControl statusLabel;
    private TextControl countLabel;
    ValueTextControl progressBar;
    private StatusProgressPanel panel;
    UiJob loadingJob;
    private int busyCount;
    String pendingText;
    String detailText;

    public StatusBarPanel(@NotNull Shell shell) {
        this.listeners = new ListenerList();
        this.shell = shell;
        this.updateJob = new StatusUpdateJob(this, 50, false, this);
        this.loadingJob = new LoadingIndicatorJob(this, 50, true, shell);
    }

    @Override
    public boolean isDisposed() {
        // Before createControl the panel is null, so the bar counts as not disposed.
        return this.panel != null && this.panel.isDisposed();
    }

    @Override
    public void setText(String text) {
        this.statusLabel.setOption(priority, text, false);
    }

    /** Sets the text of a field of the bar: 0 is the status text, any other the count field. */
    public void setText(int field, String text) {
        if (field == 0) {
            this.setText(text);
        } else {
            this.countLabel.setDisplayText(text);
        }
    }

    @Override
    public void setProgress(long progress, long max) {
        this.panel.setRange(progress, max);
    }

    /**
     * After two increments and one decrement the count goes 2 then 1, so the posted update still
     * shows the indicator. An increment clears pendingText, so the update falls back to
     * Refreshing...; a decrement clears detailText.
     */
    public void setBusy(boolean increment) {
        synchronized (this) {
            this.busyCount += increment ? 1 : -1;
            if (increment && this.busyCount > 0) {
                this.pendingText = null;
            }

            Assertions.check(this.busyCount >= -1);
            if (!increment) {
                this.detailText = null;
            }
        }

        this.postStatus(this.busyCount);
    }

    public void setPendingText(String text) {
        synchronized (this) {
            this.pendingText = text;
        }

        // Posting the current count means the new text shows only while the count is above 0.
        this.postStatus(this.busyCount);
    }

    public void setDetailText(String detail) {
        synchronized (this) {
            this.detailText = detail;
            // This only asks the update job to run; the job copies detailText into the progress
            // tooltip.
            this.updateJob.requestUpdate();
        }
    }

    public void showCounts(int folders, int files) {
        // At most one count may be nonzero, files take precedence, and both zero clear the label.
        // Off the UI thread the call posts itself to run there. Example: files 3 shows 3 followed
        // by the localized word for Files.
        Assertions.check(folders == 0 || files == 0);
        if (!UiThread.isUiThread()) {
            UiThread.asyncExec(() -> {
                this.showCounts(folders, files);
            });
        } else {
            if (files > 0) {
                if (files == 1) {
                    this.countLabel.setDisplayText("1 " + Messages.get("File", ArgumentItem.label, this.shell));
                } else {
                    this.countLabel.setDisplayText(files + " " + Messages.get("Files", ArgumentItem.label, this.shell));
                }
            } else if (folders > 0) {
                if (folders == 1) {
                    this.countLabel.setDisplayText("1 " + Messages.get("Directory", ArgumentItem.label, this.shell));
                } else {
                    this.countLabel.setDisplayText(folders + " " + Messages.get("Directories", ArgumentItem.label, this.shell));
                }
            } else {
                this.countLabel.setDisplayText("");
            }

        }
    }

    public Control createControl(Composite parent) {
        FormBuilder builder = new FormBuilder(parent);
        this.statusLabel = builder.addInput(StatusLabelSpec.create());
        // The labels start with sample text; showCounts and StatusUpdate replace it later.
        this.countLabel = builder.addLabelWithTooltip("888 " + Messages.get("Directories", ArgumentItem.label, this.shell), Messages.get("Indicates how many files or directories are selected.", ArgumentItem.toolBarTip, this.shell));
        this.listeners.add(builder);
        this.progressBar = builder.addValueLabel("Cloning (66%, 1234.00 MB)...", Theme.defaultIcon());
        this.panel = new StatusProgressPanel(builder.getParent());
        builder.addControl(this.panel);
        return builder.getControl();
    }

    /**
     * Once the job is null, a StatusUpdate with a positive count returns without touching the
     * label, and scheduleUpdate no longer hides the panel.
     */
    public void stopRefreshing() {
        UiThread.cancelScheduled();
        synchronized (this) {
            if (this.loadingJob != null) {
                this.loadingJob.stop();
                this.loadingJob = null;
            }

        }
    }

    public void scheduleUpdate() {
        UiThread.runWhenIdle(() -> {
            if (this.loadingJob != null) {
                this.panel.hide();
            }
        }, this.panel.getControl());
    }

    public ListenerList getListeners() {
        return this.listeners;
    }

    private void postStatus(int progress) {
        UiThread.asyncExec(new StatusUpdate(this, progress), this.shell);
    }
}
