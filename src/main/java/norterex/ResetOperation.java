/*
 * Dialog that offers every reset mode as a choice, preselects the mode stored in the preferences
 * and writes the chosen mode back when the user confirms. The constructor reads the stored mode,
 * and createContents builds the choice group and records which option stands for which mode. On
 * confirmation, runAsk looks up the selected option in that record before the base dialog
 * continues, after which getMode returns the confirmed mode.
 */
package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The advanced reset dialog: lets the user choose how to reset to a commit and remembers the choice.
 */
public class ResetOperation extends BaseDialog {
    /**
     * Preference key under which the name of the chosen mode is kept from one dialog to the next.
     */
    private static final String MODE_KEY = "reset.advanced.mode";

    @NotNull
    private final Preferences preferences;
    /**
     * Filled in createContents to map each option back to its mode; LinkedHashMap keeps the
     * ResetMode.values() order.
     */
    private final Map<ChoiceOption, ResetMode> modes = new LinkedHashMap<>();
    @NotNull
    private ResetMode mode;
    private ChoiceGroup choiceBox;

    public ResetOperation(@NotNull ObjectId id, @NotNull Preferences preferences, @NotNull UiContext uiContext) {
        super(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE, "sgResetAdvanced", ResetMessages.title(),
                "Reset the current branch to commit " + ObjectIdFactory.abbreviate(id) + ".", uiContext);
        this.preferences = preferences;
        // A stored name that fromName does not recognise yields null, and the next line falls back
        // to MIXED, which is also the default when nothing is stored.
        final ResetMode stored = ResetMode.fromName(preferences.getString(MODE_KEY, ResetMode.MIXED.getName()));
        this.mode = stored != null ? stored : ResetMode.MIXED;
    }

    @NotNull
    public ResetMode getMode() {
        return mode;
    }

    @NotNull
    @Override
    protected Control createContents(@NotNull Composite parent) {
        choiceBox = new ChoiceGroup("Reset mode:", parent);
        for (ResetMode each : ResetMode.values()) {
            final ChoiceOption option = new TextChoiceOption(each.getName());
            modes.put(option, each);
            choiceBox.addOption(option);
            // Preselects the option of the stored or default mode, so the dialog opens with the
            // last confirmed choice.
            if (each == mode) {
                choiceBox.select(option);
            }
        }
        return choiceBox.getControl();
    }

    @Override
    protected void runAsk() {
        // With no selection, or an option missing from the map, this is null and both the mode and
        // the preference stay unchanged.
        final ResetMode selected = modes.get(choiceBox.getSelected());
        if (selected != null) {
            mode = selected;
            preferences.setString(MODE_KEY, mode.getName());
        }
        // The mode is updated and saved before the base handling runs, so getMode already returns
        // the new choice afterwards.
        super.runAsk();
    }
}
