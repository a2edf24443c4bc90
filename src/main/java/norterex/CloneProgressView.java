/*
 * Builds and drives the panel shown while a repository is cloned: a heading, one row per clone
 * step with a status icon, a progress bar, a message line and a Cancel button. runTask hands a
 * single task to a TaskRunner. Its CloneProgressListener, like setSelection and setFailure, writes
 * shared fields under the lock and requests an update, and CloneProgressUpdater then applies them
 * to the widgets. Steps only move forward.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import com.miratra.norterex.IconRegistry;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CloneProgressView {
    /**
     * Guards the fields that task threads write and CloneProgressUpdater reads: currentSelection,
     * failure, the byte counts and statusText.
     */
    final Object lock;
    private final Composite panel;
    final ProgressBar progressBar;
    final Label messageLabel;
    private final TaskRunner runner;
    final List<CloneStep> steps;
    final OutputLogView log;
    final CancelFlag cancelFlag;
    final UiUpdater updater;
    ProgressNode currentSelection;
    @Nullable
    GitException failure;
    long bytesDone;
    long bytesTotal;
    @Nullable
    String statusText;
    private boolean started;
    ProgressNode shownSelection;
    /**
     * Index of the current step in steps, or -1 until one is chosen; updateActiveStep only ever
     * raises it.
     */
    int activeStep;

    public CloneProgressView(@NotNull FilePair filePair, @NotNull Composite composite, @NotNull Executor executor, @NotNull ExecutionSettings executionSettings) {
        this.lock = new Object();
        this.bytesTotal = 100L;
        this.activeStep = -1;
        this.panel = CompositeFactory.create(composite);
        this.progressBar = CompositeFactory.createProgressBar(this.panel);
        this.messageLabel = CompositeFactory.createLabel(Messages.getIdleText(), this.panel);
        Location state = filePair.getState();
        GridBuilder grid = GridBuilder.of(this.panel);
        grid.expandHorizontal();
        grid.expandVertical();
        grid.expandHorizontal();
        grid.pack();
        grid.pack();
        grid.pack();
        this.steps = createSteps();
        GridBuilder grid2 = new GridBuilder(this.panel);
        grid2.reset();
        grid2.setMargins();
        grid2.reset();
        grid2.pack();
        grid2.expandHorizontal();
        int currentRow = grid2.rowCount() + 2;
        // The heading names the escaped location when the pair has one, and otherwise the source's
        // string form.
        Label create = LabelFactory.create("Cloning " + (state != null ? state.toEscapedString(false) : filePair.getSource().toString()), UiThread.getCurrent().getFont(), this.panel);
        grid2.add(create, grid2.currentRow(), 0, 1, currentRow);
        grid2.nextRow();
        // Each step's indicator is created here, so indicator stays null until this loop has run.
        for (CloneStep cloneStep : this.steps) {
            cloneStep.indicator = new StatusIndicator(IconRegistry.getSmallClonePending(), this.panel);
            grid2.add(cloneStep.indicator.getControl(), grid2.currentRow(), 0);
            Label label = new Label(this.panel, 0);
            label.setText(cloneStep.title);
            grid2.add(label, grid2.currentRow(), 1);
            grid2.nextRow();
        }
        grid2.finish();
        grid2.add(this.progressBar, grid2.currentRow(), 0, 1, currentRow, Alignment.CENTER, Alignment.FILL);
        grid2.nextRow();
        grid2.add(this.messageLabel, grid2.currentRow(), 0, 1, currentRow, Alignment.CENTER, Alignment.FILL);
        grid2.nextRow();
        this.cancelFlag = CancelFlag.create(true);
        CancelCloneAction cancelCloneAction = new CancelCloneAction(this, "Cancel");
        Button create2 = ButtonFactory.create(cancelCloneAction, this.panel);
        grid2.add(create2, grid2.currentRow(), 0, 1, currentRow, Alignment.CENTER, Alignment.END);
        this.progressBar.setMinimum(0);
        this.progressBar.setMaximum(100);
        this.progressBar.setSelection(0);
        // When the log calls back, the active step's icon is reset to the theme's active icon;
        // nothing happens before a step is chosen.
        this.log = new OutputLogView(this.panel, cellLayout -> {
            if (this.activeStep != -1) {
                this.steps.get(this.activeStep).indicator.setIcon(Theme.getActiveIcon());
            }
        });
        this.log.setEnabled(true);
        this.updater = new CloneProgressUpdater(this, 50, false, this.panel, cancelCloneAction);
        this.runner = new TaskRunner(executor, new CloneProgressListener(this), this.cancelFlag, executionSettings);
        // With no selection yet, the targets of steps 2 and 1 don't match and step 0 has none, so
        // Initializing becomes active.
        updateActiveStep();
    }

    public Control getControl() {
        return this.panel;
    }

    public void dispose() {
        this.cancelFlag.cancel();
        this.log.setEnabled(false);
        this.panel.dispose();
    }

    /**
     * Callable from any thread: the node is stored under the lock, and the updater is asked to
     * apply it afterwards.
     */
    public void setSelection(ProgressNode node) {
        synchronized (this.lock) {
            this.currentSelection = node;
        }
        this.updater.requestUpdate();
    }

    public void setFailure(GitException gitException) {
        synchronized (this.lock) {
            this.failure = gitException;
        }
        this.updater.requestUpdate();
    }

    public void handleNode(ProgressNode node) {
        setSelection(node);
    }

    public void handleError(@NotNull GitException gitException) {
        setFailure(gitException);
    }

    // the clone shows its progress, not the text output of the task
    public TaskResultSink getResultSink() {
        return new NoOpTaskResultSink(null);
    }

    public CommandOutputSink createOutputSink() {
        return new NullCommandOutput(this);
    }

    /**
     * One task per view; a second call fails the assertion because started is already set.
     */
    public void runTask(@NotNull RepositoryTask repositoryTask) {
        Assertions.check(!this.started);
        this.started = true;
        this.runner.submit(repositoryTask);
    }

    final void updateActiveStep() {
        // Pick the last step after the active one that is generic or matches the current progress node.
        int i = -1;
        // Example: with activeStep 0 and currentSelection receivingObjects, step 2 doesn't match
        // and step 1 does, so activeStep becomes 1 and step 0 gets the success icon. Only step 0
        // is generic, so after it every advance needs a matching node; any other node leaves
        // everything unchanged.
        for (int size = this.steps.size() - 1; size > this.activeStep; size--) {
            CloneStep cloneStep = this.steps.get(size);
            if (cloneStep.target == null || cloneStep.target == this.currentSelection) {
                i = size;
                break;
            }
        }
        if (i == -1) {
            return;
        }
        this.activeStep = i;
        // Every earlier step is marked succeeded, including skipped ones; jumping from 0 to 2
        // marks steps 1 and 0.
        for (int i2 = this.activeStep - 1; i2 >= 0; i2--) {
            this.steps.get(i2).indicator.setIcon(IconRegistry.getOutputSuccess());
        }
    }

    @NotNull
    private static List createSteps() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(new CloneStep("Initializing", null));
        arrayList.add(new CloneStep("Transferring", FetchProgress.receivingObjects));
        arrayList.add(new CloneStep("Checking Out", FetchProgress.updatingFiles));
        return arrayList;
    }
}
