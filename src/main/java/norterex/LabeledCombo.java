/*
 * Shows a label and a read-only combo in a two-column composite. A values list is kept with
 * positions matching the combo entries, so a selected index maps to its value. Each selection
 * event notifies every registered EditorListener with this editor.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A read-only combo box with its label in front; each entry stands for a value.
 */
public class LabeledCombo extends Editor {
    private final Composite control;
    private final Label label;
    private final Combo combo;
    private final List<Object> values = new ArrayList<>();
    private final List<EditorListener> listeners = new ArrayList<>();

    public LabeledCombo(@NotNull String text, @NotNull Composite parent) {
        control = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        control.setLayout(layout);
        label = new Label(control, SWT.NONE);
        label.setText(text + ":");
        combo = new Combo(control, SWT.DROP_DOWN | SWT.READ_ONLY);
        combo.addListener(SWT.Selection, event -> {
            // Iterates over a copy, so a listener may add listeners during notification without a
            // ConcurrentModificationException.
            for (EditorListener listener : new ArrayList<>(listeners)) {
                listener.editorChanged(this);
            }
        });
    }

    @NotNull
    public Composite getControl() {
        return control;
    }

    public void add(@NotNull String text, @NotNull Object value) {
        combo.add(text);
        values.add(value);
        // Adding the first entry selects it, so getSelection returns a value as soon as any entry
        // exists; later adds keep the current selection.
        if (combo.getSelectionIndex() < 0) {
            combo.select(0);
        }
    }

    public void select(@NotNull Object value) {
        final int index = values.indexOf(value);
        // An unknown value leaves the current selection unchanged.
        if (index >= 0) {
            combo.select(index);
        }
    }

    @Nullable
    public Object getSelection() {
        final int index = combo.getSelectionIndex();
        // An index of -1 means no selection, for example while no entry has been added, and yields
        // null.
        return index < 0 ? null : values.get(index);
    }

    public void setEnabled(boolean enabled) {
        label.setEnabled(enabled);
        combo.setEnabled(enabled);
    }

    public void addListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean setFocus() {
        return combo.setFocus();
    }
}
