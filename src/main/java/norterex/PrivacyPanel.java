/*
 * Builds and runs the privacy check boxes for error reports and usage statistics, used both in the
 * set-up wizard and in the Preferences. createContent must run first because it creates the two
 * buttons that init, apply and setEnabled use. init copies the stored choices into the boxes and
 * registers them with the caller's ButtonArgs, and apply writes the current boxes back into
 * AppSettings. Every toggle of either box runs the optional change listener. Only in wizard mode
 * is a secondary hint added below the boxes that names the settings directory.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The privacy options: whether error reports and usage statistics are sent. Shown in the set-up wizard and the
 * Preferences; {@link #apply()} stores the choices.
 */
final class PrivacyPanel {
    @NotNull
    private final AppSettings settings;
    @Nullable
    private final Runnable changeListener;
    private final boolean wizard;
    @NotNull
    private final LicenseInfo environment;
    /**
     * Stay null until createContent runs, so calling init, apply or setEnabled before it fails
     * with a NullPointerException.
     */
    private Button stacktracesButton;
    private Button usageStatsButton;

    PrivacyPanel(@NotNull AppSettings settings, @Nullable Runnable changeListener, boolean wizard, @NotNull LicenseInfo environment) {
        this.settings = settings;
        this.changeListener = changeListener;
        this.wizard = wizard;
        this.environment = environment;
    }

    @NotNull
    GridBuilder createContent(@NotNull Composite composite) {
        final GridBuilder builder = GridBuilder.create(composite);
        // createCheckBox attaches the change listener here, so both boxes report toggles without
        // further wiring.
        stacktracesButton = createCheckBox(composite, "Send error reports (with stack traces) when a program error occurs");
        usageStatsButton = createCheckBox(composite, "Send anonymous usage statistics");
        builder.add(stacktracesButton, 0, 0);
        builder.add(usageStatsButton, 1, 0);
        // The hint takes grid row 2, below the two check boxes in rows 0 and 1, and only the
        // wizard adds it.
        if (wizard) {
            final Label hint = CompositeFactory.createLabel("No personal data or repository contents are sent. The settings are stored in "
                                                            + environment.getSettingsDir() + ".", composite);
            ControlStyles.applySecondaryStyle(hint);
            builder.add(hint, 2, 0);
        }
        return builder;
    }

    /** Shows the stored choices; options not chosen yet are on. */
    void init(@NotNull ButtonArgs args) {
        // Only an explicit FALSE clears the box: a stored null gives !false = true, TRUE gives
        // true, and FALSE gives false.
        stacktracesButton.setSelection(!Boolean.FALSE.equals(settings.getSendStacktraces()));
        usageStatsButton.setSelection(!Boolean.FALSE.equals(settings.getSendUsageStatsValue()));
        args.add(stacktracesButton);
        args.add(usageStatsButton);
    }

    void apply() {
        // Writes plain booleans, so a choice that was still unset (null) becomes explicit after
        // the first apply.
        settings.setSendStacktraces(stacktracesButton.getSelection());
        settings.setSendUsageStatsValue(usageStatsButton.getSelection());
    }

    void setEnabled(boolean enabled) {
        stacktracesButton.setEnabled(enabled);
        usageStatsButton.setEnabled(enabled);
    }

    @NotNull
    private Button createCheckBox(@NotNull Composite composite, @NotNull String text) {
        final Button button = new Button(composite, SWT.CHECK);
        button.setText(text);
        if (changeListener != null) {
            // The listener takes no argument, so it cannot tell which box changed or its new
            // state.
            button.addListener(SWT.Selection, e -> changeListener.run());
        }
        return button;
    }
}
