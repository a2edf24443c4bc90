package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog that leads through steps: its primary button finishes the current step (see {@link #performFinish()}),
 * which moves on with {@link #setStep(int)}; once the step after the first is reached the dialog closes with OK.
 */
public abstract class WizardDialog extends BaseDialog {
    @NotNull
    protected final UiContext context;
    @NotNull
    private final Buttons buttons = new Buttons();
    private int step = 1;

    protected WizardDialog(int style, @NotNull String key, @NotNull String title, @Nullable String message, @NotNull UiContext context) {
        super(style, key, title, message, context);
        this.context = context;
    }

    /** Finishes the current step: checks and takes over the input, then moves on with {@link #setStep(int)}. */
    protected abstract void performFinish();

    @NotNull
    public Buttons getButtons() {
        return buttons;
    }

    public int getStep() {
        return step;
    }

    protected void setStep(int step) {
        this.step = step;
        if (step > 1) {
            super.runAsk();
        }
    }

    @Override
    protected void runAsk() {
        performFinish();
    }

    @Override
    protected Button addButtons(@NotNull ButtonBar bar, @NotNull ButtonArgs args) {
        final Button primary = super.addButtons(bar, args);
        if (buttons.primaryText != null) {
            primary.setText(buttons.primaryText);
        }
        return primary;
    }

    /** The texts of the wizard's buttons. */
    public static final class Buttons {
        @Nullable
        private String primaryText;

        public void setPrimaryText(@NotNull String primaryText) {
            this.primaryText = primaryText;
        }
    }
}
