package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A page of the setup wizard; the wizard asks it to build its controls, to check its input before going on and
 * tells it when the page is left or the setup is finished.
 */
public abstract class WizardStep {
    private final String title;
    private final SetupHost host;

    protected WizardStep(@NotNull String title, @NotNull SetupHost host) {
        this.title = title;
        this.host = host;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    @NotNull
    public SetupHost getHost() {
        return host;
    }

    public abstract String getDescription();

    @NotNull
    public abstract Control createControl(@NotNull Composite parent);

    /**
     * @return the control that takes the input, if the step has one
     */
    @Nullable
    public Control getContentControl() {
        return null;
    }

    public void setEnabled(boolean enabled) {
        final Control control = getContentControl();
        if (control != null && !control.isDisposed()) {
            control.setEnabled(enabled);
        }
    }

    /**
     * Checks the input and goes on by running the callback; a step without input goes on at once.
     */
    protected void proceed(@NotNull Runnable callback) {
        callback.run();
    }

    public void onHide() {
        // a step without input has nothing to update when it is left
    }

    public void onFinish() {
        // a step without settings has nothing to store
    }
}
