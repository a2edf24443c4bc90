/*
 * Builds the widgets under the commit message editor: a message checkbox with a message holder, a
 * push checkbox that starts disabled, and a commit button, laid out in one grid column. Setters
 * forward callbacks to the editor and to these widgets. A checkbox counts as active only when it
 * is both enabled and selected. Disabling a control that has focus moves focus into the editor
 * first.
 */
package norterex;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitPanel {
    private final Composite container;
    private final MessageEditor messageField;
    private final CheckBox messageBox;
    private final MessageHolder messageHolder;
    private final CheckBox pushCheckBox;
    private final Button commitButton;

    public CommitPanel(CommitSettings settings, WorkingTree workingTree, MessageTemplates messageTemplates,
                       UiContext dialogParent, Composite composite)
    {
        // The editor goes into the given composite, and the widget container is created afterwards
        // in that same parent. The template supplier calls messageTemplates.getTemplate on each
        // request.
        this.messageField = new MessageEditor(false, new Point(100, 50), settings.getEditorSettings(), dialogParent, composite);
        messageField.initialize();
        messageField.setSource(workingTree, () -> messageTemplates.getTemplate());
        messageField.finish();
        container = CompositeFactory.createComposite(composite);
        messageHolder = new MessageHolder();
        messageBox = new CheckBox(DialogText.messageLabel(), messageHolder, container);
        pushCheckBox = new CheckBox("Push", container);
        pushCheckBox.setEnabled(false);
        ButtonArgs args = ButtonArgs.create();
        messageBox.apply(args);
        pushCheckBox.apply(args);
        args.complete();
        commitButton = CompositeFactory.createButton(false, container);
        commitButton.setText("Commit");
        // Spacing is measured in units of the container's unit size. For example, a unit of 5 and
        // horizontalUnits of 2 give a margin of 10, and the button field is 400 wide.
        int unit = GcState.unitSize(container);
        int margin = Dimensions.get().horizontalUnits() * unit;
        GridBuilder grid = GridBuilder.of(container);
        grid.reset();
        int column = grid.column();
        grid.add(messageBox, column, grid.span());
        grid.nextRow();
        grid.add(pushCheckBox, column, grid.span());
        grid.setVerticalSpacing(Dimensions.get().verticalUnits() * unit);
        grid.add(commitButton, column, grid.fieldWidth(80 * unit));
        grid.setHorizontalMargin(margin);
    }

    public void setMessageSupplier(Supplier supplier) {
        messageField.setMessageSupplier(supplier);
    }

    public void setCommitAction(Runnable runnable) {
        messageField.setCommitAction(runnable);
    }

    public void setCancelAction(Runnable runnable) {
        messageField.setCancelAction(runnable);
    }

    public void setMessageChangeAction(Runnable runnable) {
        messageBox.addSelectionListener((Event) -> runnable.run());
    }

    public void setPushAction(Runnable runnable) {
        // Clicks on a disabled push box never reach the action.
        pushCheckBox.addSelectionListener((event) -> {
            if (pushCheckBox.isEnabled()) {
                runnable.run();
            }
        });
    }

    public void setSubmitAction(Runnable runnable) {
        messageField.setSubmitAction(runnable);
    }

    public void addHistoryEntry(Command command) {
        messageField.addHistoryEntry(command);
    }

    public void setRefreshAction(Runnable runnable) {
        messageField.setRefreshAction(runnable);
    }

    public void setCommitClickAction(Runnable runnable) {
        ButtonFactory.bindAction(commitButton, runnable);
    }

    public void addFocusListener(Listener listener) {
        // All four controls report FocusIn and FocusOut to the same listener, so moving between
        // them reports out and then in.
        for (Control control : List.of(messageField.getControl(), messageBox.getControl(), pushCheckBox.getControl(), commitButton)) {
            control.addListener(SWT.FocusIn, listener);
            control.addListener(SWT.FocusOut, listener);
        }
    }

    public Control getComposite() {
        return container;
    }

    public Control getMessageControl() {
        return messageField.getControl();
    }

    public boolean isMessageActive() {
        return isCheckBoxActive(messageBox);
    }

    /**
     * Only moves focus to the editor and leaves the text as it is.
     */
    public void clearMessage() {
        messageField.focus();
    }

    public int getSelectionStart() {
        return messageField.selectionStart();
    }

    public void setMessageEnabled(boolean selected) {
        messageBox.setSelected(selected);
    }

    public void setPushSelected(boolean selected) {
        pushCheckBox.setSelected(selected);
    }

    public boolean isPushSelected() {
        return isCheckBoxActive(pushCheckBox);
    }

    public void focusMessage() {
        if (!messageField.isFocusedOnMessage()) {
            messageField.focus();
        }
    }

    /**
     * Changes only the push box's enabled state and does not touch the commit button.
     */
    public void setCommitEnabled(boolean enabled) {
        setCheckBoxState(enabled, pushCheckBox);
    }

    public void setCommitButtonEnabled(boolean enabled) {
        // Focus moves to the editor before the focused button is disabled, so focus does not stay
        // on a disabled control.
        if (!enabled && commitButton.isFocusControl()) {
            messageField.getControl().setFocus();
        }
        commitButton.setEnabled(enabled);
    }

    /**
     * The commit button becomes the shell default only while focused and visible. On focus loss
     * the default is cleared only if it is still this button.
     */
    public void setDefaultButtonState(boolean focused) {
        Shell shell = container.getShell();
        if (focused && commitButton.isVisible()) {
            shell.setDefaultButton(commitButton);
        } else if (shell.getDefaultButton() == commitButton) {
            shell.setDefaultButton(null);
        }
    }

    public void setMessage(@NotNull String s) {
        // Identical text is not rewritten. The editor is asked to restore its defaults instead.
        if (messageField.getMessage().equals(s)) {
            messageField.restoreDefaults();
            return;
        }
        messageField.setMessage(s);
    }

    @NotNull
    public EditorText getCommitMessage() {
        EditorText text = messageField.getEditorText();
        return text;
    }

    public void setCommitMessage(@NotNull EditorText text) {
        if (messageField.getEditorText().equals(text)) {
            messageField.restoreDefaults();
            return;
        }
        messageField.setText(text);
    }

    /**
     * A non-null holder text always unticks the message box, whatever enabled is.
     */
    public void setMessageText(boolean enabled, @Nullable String s) {
        setCheckBoxState(enabled, messageBox);
        messageHolder.setText(s);
        if (s != null) {
            setMessageEnabled(false);
        }
    }

    private void setCheckBoxState(boolean enabled, CheckBox box) {
        if (!enabled && box.getControl().isFocusControl()) {
            messageField.focus();
        }
        box.setEnabled(enabled);
    }

    private static boolean isCheckBoxActive(CheckBox box) {
        return box.isEnabled() && box.isSelected();
    }
}
