/*
 * Builds one composite whose GridLayout starts with zero columns. Check boxes and images are added
 * left-aligned, and push buttons fill their cells. build then sets the column count to the number
 * of children, so everything sits in a single row. For that reason build must run after the last
 * control is added, because it counts the children at that moment.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * The row of a dialog's buttons: check boxes on the left, the buttons right-aligned after them.
 */
public final class ButtonBar {
    private final Composite composite;
    private boolean hasButtons;

    public ButtonBar(@NotNull Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(0, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
    }

    @NotNull
    public Button addCheckbox(@NotNull String text) {
        final Button checkbox = new Button(composite, SWT.CHECK);
        checkbox.setText(text);
        checkbox.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        return checkbox;
    }

    @NotNull
    public Button addCheckBox(@NotNull String text) {
        return addCheckbox(text);
    }

    /** Adds an image in front of the buttons, e.g. a warning sign beside them. */
    @NotNull
    public Label addLabel(@NotNull Image image) {
        final Label label = new Label(composite, SWT.NONE);
        label.setImage(image);
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        return label;
    }

    /** Adds a push button for the command, which follows the command's label and enabled state. */
    @NotNull
    public Button addButton(@NotNull Command command, @NotNull ButtonType type) {
        final Button button = new Button(composite, SWT.PUSH);
        // A null command label shows as empty text, and the disposed check keeps late change
        // events from touching a dead widget.
        final Runnable update = () -> {
            if (!button.isDisposed()) {
                button.setText(command.getLabel() != null ? command.getLabel() : "");
                button.setEnabled(command.isEnabled());
            }
        };
        update.run();
        command.addChangeListener(update);
        // Removing the listener on dispose stops the command from keeping and updating a disposed
        // button.
        button.addDisposeListener(e -> command.removeChangeListener(update));
        button.addListener(SWT.Selection, e -> command.run());
        // Only the first affirmation button becomes the shell's default; later ones find a default
        // already set.
        if (type == ButtonType.AFFIRMATION && composite.getShell().getDefaultButton() == null) {
            composite.getShell().setDefaultButton(button);
        }
        add(button);
        return button;
    }

    public void add(@NotNull Command command, @NotNull ButtonType type) {
        addButton(command, type);
    }

    public void add(@NotNull Button button) {
        // A button created under another parent is moved into the bar's composite so that build
        // counts it as a column.
        if (button.getParent() != composite) {
            button.setParent(composite);
        }
        final GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false);
        if (!hasButtons) {
            // the first button takes the free space in front of it, so that all buttons are right-aligned
            data.horizontalAlignment = SWT.END;
            data.grabExcessHorizontalSpace = true;
            hasButtons = true;
        }
        button.setLayoutData(data);
    }

    @NotNull
    public Control build() {
        ((GridLayout) composite.getLayout()).numColumns = composite.getChildren().length;
        composite.layout(true);
        return composite;
    }

    @NotNull
    public Control getControl() {
        return build();
    }
}
