package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A wizard page of options: its editors are checked before the wizard goes on, and the options are applied when the
 * page is left.
 */
abstract class OptionsPage extends WizardPage {
    /**
     * Linked, so editors are checked in the order they were registered and the first invalid one
     * is reported.
     */
    private final Map<Editor, EditorValidator> validators = new LinkedHashMap<>();

    protected OptionsPage(@NotNull String title, @NotNull AbstractWizard wizard) {
        super(title, wizard);
    }

    @NotNull
    protected PreferencePage getPreferencePage() {
        // Registering a validator for an editor replaces any earlier validator for that editor.
        return validators::put;
    }

    /** Applies the chosen options, then goes on with the callback; returns without it when an input is invalid. */
    protected abstract void applyOptions(@NotNull Runnable onDone);

    @Override
    public void verify() {
        for (Map.Entry<Editor, EditorValidator> entry : validators.entrySet()) {
            try {
                entry.getValue().checkEditor(entry.getKey());
            } catch (ValidationException e) {
                // Only the first error is shown, and verify returns without calling the
                // superclass.
                Dialogs.showError("optionsInvalid", getTitle(), String.valueOf(e.getMessage()), null, false, getWizard().getUiContext());
                return;
            }
        }
        super.verify();
    }

    @Override
    protected void saveSettings(@NotNull Runnable onComplete) {
        // onLeave runs only when applyOptions calls back, which it does not do on invalid input.
        applyOptions(() -> onLeave(onComplete));
    }
}
