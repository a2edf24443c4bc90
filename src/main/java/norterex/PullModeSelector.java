/*
 * Builds a two-column composite holding a label and a combo box. Callers fill the combo with
 * strings and then select or read the chosen item by index. getControl hands the whole composite
 * to the surrounding layout.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * A labeled drop-down to choose one of several modes.
 */
final class PullModeSelector implements ControlProvider {
    @NotNull
    private final Composite composite;
    @NotNull
    private final Label label;
    @NotNull
    private final Combo combo;

    PullModeSelector(@NotNull String labelText, @NotNull Composite parent, boolean readOnly) {
        composite = new Composite(parent, SWT.NONE);
        // Two columns that are not forced to equal width, with zero margins so the composite adds
        // no space around the label and combo.
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        label = new Label(composite, SWT.NONE);
        label.setText(labelText);
        // A read-only combo only allows picking a listed item; otherwise the user may also type
        // text.
        combo = new Combo(composite, SWT.DROP_DOWN | (readOnly ? SWT.READ_ONLY : SWT.NONE));
        // The combo fills and grabs the extra horizontal space, while the label keeps its natural
        // width.
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    void setItems(@NotNull List<String> items) {
        combo.setItems(items.toArray(new String[0]));
    }

    void setSelection(int index) {
        // SWT ignores an index that is out of range, so the selection then stays as it was.
        combo.select(index);
    }

    /** The index of the chosen item, -1 if none. */
    int getSelection() {
        return combo.getSelectionIndex();
    }

    void setEnabled(boolean enabled) {
        combo.setEnabled(enabled);
    }

    void setContext(@NotNull ButtonArgs args) {
        // Only the label is registered with the args; the combo is not.
        args.register(label);
    }

    @Override
    public Control getControl() {
        return composite;
    }
}
