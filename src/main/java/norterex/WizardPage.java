package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A page of a wizard: it builds its controls, checks its input when the user goes on, and saves its settings when the
 * wizard finishes.
 */
abstract class WizardPage {
    @NotNull
    private final String title;
    @NotNull
    private final AbstractWizard wizard;

    protected WizardPage(@NotNull String title, @NotNull AbstractWizard wizard) {
        this.title = title;
        this.wizard = wizard;
        wizard.addPage(this);
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    @NotNull
    public AbstractWizard getWizard() {
        return wizard;
    }

    public abstract String getDescription();

    @NotNull
    public abstract Control createControl(@NotNull Composite parent);

    /** Called when the page becomes visible. */
    public void onShow() {
    }

    /** Called when the wizard closes and the page's controls go. */
    public void onDispose() {
    }

    /** Checks the input when the user goes on, then lets the wizard go on; a page without input goes on at once. */
    public void verify() {
        wizard.commit();
    }

    /** Saves what the page holds, then goes on with the callback. */
    protected void saveSettings(@NotNull Runnable onComplete) {
        onLeave(onComplete);
    }

    protected void onLeave(@NotNull Runnable onComplete) {
        onComplete.run();
    }
}
