/*
 * Builds a three-column form that edits a ToolSettings. It has an optional check for the built-in
 * tool, a program field with a browse button, an arguments field and a hint listing the
 * placeholders of the given keys. A null command stands for the built-in tool. The check starts
 * selected when the stored command is null, and saveTo writes null back for the built-in tool or a
 * blank program. applySettings and saveTo do nothing until createContent has created the widgets.
 * updateEnabled disables both fields while the built-in check is selected.
 */
package norterex;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Chooses the built-in or an external tool: its program and the arguments with the placeholders of the given files.
 */
final class CompareChooser {
    @NotNull
    private final ToolSettings settings;
    /**
     * The SWT style used for the program and arguments labels.
     */
    private final int labelStyle;
    private final boolean allowBuiltIn;
    @NotNull
    private final List<ChooserKeys> keys;
    /**
     * This and the widget fields below stay null until createContent runs; the built-in button
     * also stays null when allowBuiltIn is false.
     */
    @Nullable
    private Button builtInButton;
    @Nullable
    private Text commandText;
    @Nullable
    private Text argumentsText;
    @Nullable
    private Label commandLabel;
    @Nullable
    private Label argumentsLabel;

    CompareChooser(@NotNull ToolSettings settings, @NotNull UiContext context, int labelStyle, boolean allowBuiltIn, @NotNull List<ChooserKeys> keys) {
        this.settings = settings;
        this.labelStyle = labelStyle;
        this.allowBuiltIn = allowBuiltIn;
        this.keys = keys;
    }

    @NotNull
    Control createContent(@NotNull Composite parent) {
        final Composite panel = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        final String command = settings.getCommand();
        if (allowBuiltIn) {
            builtInButton = new Button(panel, SWT.CHECK);
            builtInButton.setText(Translations.translate("Use built-in tool"));
            // A stored null command means the built-in tool is in use.
            builtInButton.setSelection(command == null);
            // Spans all three columns, so it sits on a row of its own.
            builtInButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
            builtInButton.addListener(SWT.Selection, e -> updateEnabled());
        }
        commandLabel = new Label(panel, labelStyle);
        commandLabel.setText(Translations.translate("Program") + ":");
        commandText = new Text(panel, SWT.BORDER);
        // A null command is shown as an empty field.
        commandText.setText(command != null ? command : "");
        commandText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        final Button browse = new Button(panel, SWT.PUSH);
        browse.setText(Translations.translate("Browse..."));
        browse.addListener(SWT.Selection, e -> {
            // open returns null when the dialog is cancelled, and the field then keeps its text.
            final String path = new FileDialog(panel.getShell(), SWT.OPEN).open();
            if (path != null) {
                commandText.setText(path);
            }
        });
        argumentsLabel = new Label(panel, labelStyle);
        argumentsLabel.setText(Translations.translate("Arguments") + ":");
        argumentsText = new Text(panel, SWT.BORDER);
        argumentsText.setText(settings.getArguments());
        // Spans the text column and the browse column.
        argumentsText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        // An empty label fills the first column, so the hint lines up under the fields.
        new Label(panel, SWT.NONE);
        final Label hint = new Label(panel, SWT.WRAP);
        hint.setText(Translations.translate("Placeholders") + ": " + keys.stream().map(ChooserKeys::getPlaceholder).collect(Collectors.joining(", ")));
        hint.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        // Sets the initial enabled state to match the check before the panel is returned.
        updateEnabled();
        return panel;
    }

    /**
     * Passes both labels on only after createContent has made them.
     */
    void applySettings(@NotNull ButtonArgs buttons) {
        if (commandLabel != null && argumentsLabel != null) {
            buttons.register(commandLabel);
            buttons.register(argumentsLabel);
        }
    }

    void saveTo(@NotNull ToolSettings target) {
        // Before createContent there is nothing to read, so the target is left unchanged.
        if (commandText == null || argumentsText == null) {
            return;
        }
        final String command = commandText.getText().trim();
        final boolean builtIn = builtInButton != null && builtInButton.getSelection();
        // A blank program counts as no program, so "  " is stored as null. With allowBuiltIn the
        // check then starts selected the next time.
        target.setCommand(builtIn || command.isEmpty() ? null : command);
        // The arguments are saved even when the built-in tool is chosen.
        target.setArguments(argumentsText.getText().trim());
    }

    private void updateEnabled() {
        // Without the check, when allowBuiltIn is false, the fields are always enabled.
        final boolean external = builtInButton == null || !builtInButton.getSelection();
        if (commandText != null && argumentsText != null) {
            commandText.setEnabled(external);
            argumentsText.setEnabled(external);
        }
    }
}
