/*
 * Builds a two-column grid holding a label and an editable drop-down of charset names, and hands
 * out the grid's composite as its control. The entered text is trimmed and an empty entry reads as
 * null, while setText turns null back into an empty field, so null and blank reach the same state.
 * setEnabled switches only the drop-down; the label keeps its state.
 */
package norterex;

import java.nio.charset.StandardCharsets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row with a label and an editable drop-down of character encodings.
 */
final class FlagRow implements ControlProvider {
    @NotNull
    private final Composite composite;
    @NotNull
    private final Label label;
    @NotNull
    private final Combo combo;

    FlagRow(@NotNull Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        // Two columns place the label and the drop-down side by side, and zero margins leave no
        // inset around the pair inside the parent.
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        label = new Label(composite, SWT.NONE);
        label.setText("Encoding:");
        combo = new Combo(composite, SWT.DROP_DOWN);
        // These names are only suggestions: with SWT.DROP_DOWN the user can type any other name,
        // and getText returns it unchecked.
        combo.setItems(StandardCharsets.UTF_8.name(), StandardCharsets.ISO_8859_1.name(), "windows-1252", StandardCharsets.UTF_16.name());
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    @NotNull
    Label getLabel() {
        return label;
    }

    /** The entered encoding, null if none. */
    @Nullable
    String getText() {
        // For example "  UTF-8 " gives "UTF-8", and "   " gives null.
        final String text = combo.getText().trim();
        return text.isEmpty() ? null : text;
    }

    void setText(@Nullable String text) {
        combo.setText(text != null ? text : "");
    }

    void setEnabled(boolean enabled) {
        combo.setEnabled(enabled);
    }

    @Override
    public Control getControl() {
        return composite;
    }
}
