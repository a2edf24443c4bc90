/*
 * Builds a status row for a repository tab, made of a button, a text field and a progress slider,
 * and tracks which command log tab is current. showTab and releaseTab are called in pairs on the
 * UI thread. A counter keeps the log view busy while any shown tab is still unreleased, and each
 * release writes the tab's status message. The button, or a repeat requested on release, opens an
 * OutputPanel; its update action is kept as a pending callback, which a background thread runs
 * through runPendingCallback until the panel closes.
 */
package norterex;

import java.util.function.Consumer;

import com.miratra.norterex.IconRegistry;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RepoTabPanel {
    /**
     * These are slot keys for comboControl: ZERO_VALUE carries the tab's status message and
     * ONE_VALUE carries the progress text written by TabProgressListener.
     */
    private static final Comparable ZERO_VALUE = new IntComparable(0);
    static final Comparable ONE_VALUE = new IntComparable(1);

    private final RepoContext context;
    private final UiContext callback;
    private final ValueSettable valueSetter;

    final ComboControl comboControl;
    final SliderControl sliderControl;

    private final Control control;
    private final OutputLogView outputLogView;

    /**
     * Counts showTab calls not yet matched by releaseTab; the log view is busy only while the
     * count is above zero.
     */
    private int busyCount;
    @Nullable
    private CommandLogState currentTab;
    /**
     * Set from the UI side and run from a background thread, so it is read and written under this
     * object's lock.
     */
    @Nullable
    private Runnable pendingCallback;

    public RepoTabPanel(@NotNull Composite parent, @NotNull RepoContext context, @NotNull UiContext callback) {
        if (parent == null) reportNullValue(0);
        if (context == null) reportNullValue(1);
        if (callback == null) reportNullValue(2);

        this.context = context;
        this.callback = callback;

        FormBuilder builder = new FormBuilder(parent);

        // Clicking the button opens the output panel for the current tab, if there is one.
        valueSetter = builder.addButton(IconRegistry.getOutputSuccess(), () -> startOperation());
        comboControl = builder.addInputWithSpacing(LabelNames.getTitle(), false);
        sliderControl = builder.addSlider();
        control = builder.getControl();

        // When the log view reports no icon, the current tab's status icon is shown instead.
        outputLogView = new OutputLogView(control, (Consumer<CellLayout>) value -> {
            if (value == null && currentTab != null) {
                value = currentTab.getStatusIcon();
            }
            valueSetter.setValue(value);
        });
        outputLogView.refresh();
    }

    @NotNull
    public Control getControl() {
        Control control = this.control;
        if (control == null) reportNullValue(3);
        return control;
    }

    public void dispose() {
        control.dispose();
    }

    @NotNull
    public TabProgressListener createProgressListener() {
        return new TabProgressListener(this);
    }

    public void resetProgress() {
        UiThread.run(() -> {
            sliderControl.setBounds(0L, 1L);
        }, sliderControl.getControl());
    }

    public void showTab(@NotNull CommandLogState tab) {
        if (tab == null) reportNullValue(4);

        UiThread.checkUi();

        currentTab = tab;

        // Only the first of nested showTab calls switches the view to busy. For example, two shows
        // raise busyCount to 2, and the view stays busy until both are released.
        if (busyCount == 0) {
            outputLogView.setBusy(true);
        }

        busyCount++;
    }

    public void runPendingCallback() {
        UiThread.checkNotUi();

        // Holding the lock makes a clear by the panel's close listener wait until the running
        // callback has finished.
        synchronized (this) {
            if (pendingCallback != null) {
                pendingCallback.run();
            }
        }
    }

    public boolean releaseTab(@NotNull CommandLogState tab, boolean repeat) {
        if (tab == null) reportNullValue(5);

        UiThread.checkUi();
        // The released tab must be the one most recently shown. currentTab is not cleared here, so
        // the button still opens the last tab.
        Assertions.check(currentTab == tab);

        comboControl.setOption(ZERO_VALUE, tab.getStatusMessage(), false);

        busyCount--;
        if (busyCount == 0) {
            outputLogView.setBusy(false);
        }

        // Returns true only when a repeat is requested and the context's result qualifies for
        // showing output; the panel is then opened again.
        if (repeat && OutputPanel.isShowForFailedCommand(context.getResult())) {
            startOperation();
            return true;
        } else {
            return false;
        }
    }

    private void startOperation() {
        if (currentTab == null) {
            return;
        }

        OutputPanel outputPanelDialog = new OutputPanel(currentTab, context, callback);
        setPendingCallback(outputPanelDialog.getUpdateAction());
        // Closing the panel clears the callback, so runPendingCallback stops updating a closed
        // dialog.
        outputPanelDialog.addCloseListener((CloseListener) event -> setPendingCallback(null));
    }

    private synchronized void setPendingCallback(@Nullable Runnable registration) {
        pendingCallback = registration;
    }

    /**
     * Index 3 is the null-return check of getControl and throws IllegalStateException. Indices 1
     * and 2 report constructor arguments "1" and "2", and every other index reports "0"; all of
     * these throw IllegalArgumentException.
     */
    private static void reportNullValue(int argIndex) {
        final String message;
        switch (argIndex) {
            case 3:
                message = "@NotNull method must not return null";
                break;
            default:
                message = "Argument %s for @NotNull parameter must not be null";
                break;
        }

        final Object[] parameters;
        switch (argIndex) {
            case 3:
                parameters = new Object[0];
                break;
            default:
                parameters = new Object[1];
                break;
        }

        switch (argIndex) {
            case 1:
                parameters[0] = "1";
                break;
            case 2:
                parameters[0] = "2";
                break;
            case 3:
                break;
            default:
                parameters[0] = "0";
                break;
        }

        final String formattedMessage = String.format(message, parameters);

        final RuntimeException toThrow;
        switch (argIndex) {
            case 3:
                toThrow = new IllegalStateException(formattedMessage);
                break;
            default:
                toThrow = new IllegalArgumentException(formattedMessage);
                break;
        }

        throw toThrow;
    }
}
