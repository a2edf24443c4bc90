/*
 * Builds a two-column panel with a label and a read-only drop-down. It keeps a list of items whose
 * positions match the drop-down entries, so an entry index maps straight to its item. setItems
 * refills both lists and keeps the previous selection when that item is still present. The getter
 * and setter aliases all go through getSelection and setSelection, and the listeners are attached
 * directly to the drop-down's Selection and DefaultSelection events.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// A labeled drop-down to choose one of a list of items; subclasses give the text of an item.
public abstract class LabelColumnBase<T> {
    @NotNull
    private final Composite panel;
    @NotNull
    private final Label label;
    @NotNull
    private final Combo combo;
    @NotNull
    private final List<T> items = new ArrayList<>();

    protected LabelColumnBase(@NotNull String labelText, @NotNull Composite parent) {
        panel = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        label = new Label(panel, SWT.NONE);
        // A null text gives an empty label; otherwise a colon is appended, so "Branch" is shown as
        // "Branch:".
        label.setText(labelText != null ? labelText + ":" : "");
        combo = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    @NotNull
    protected abstract String getText(@NotNull T item);

    // selects the first item unless an item is selected already
    public void init() {
        if (combo.getSelectionIndex() < 0 && !items.isEmpty()) {
            combo.select(0);
        }
    }

    public void apply(@NotNull ButtonArgs args) {
        args.register(label);
    }

    // gives the label the width of the other labels of the group
    public void alignWith(@NotNull ButtonArgs labels) {
        apply(labels);
    }

    public void attachTo(@NotNull ButtonArgs labels) {
        apply(labels);
    }

    @NotNull
    public Control getControl() {
        return panel;
    }

    public void setItems(@NotNull List<? extends T> newItems) {
        // The selection is read before the list is cleared, because getSelection maps the current
        // index into the old items.
        final T selected = getSelection();
        items.clear();
        items.addAll(newItems);
        // The entry texts come from getText in item order, so drop-down index i always stands for
        // items.get(i).
        combo.setItems(items.stream().map(this::getText).toArray(String[]::new));
        // If the old item is absent from the new list, setSelection deselects all; if nothing was
        // selected before, nothing is reselected.
        if (selected != null) {
            setSelection(selected);
        }
    }

    @NotNull
    public List<T> getItems() {
        // Returns a copy, so callers cannot change the list that the drop-down indices rely on.
        return new ArrayList<>(items);
    }

    public int getSelectionIndex() {
        return combo.getSelectionIndex();
    }

    public int getSelectionCount() {
        return getSelectionIndex() < 0 ? 0 : 1;
    }

    @Nullable
    public T getSelection() {
        final int index = combo.getSelectionIndex();
        // The bounds check returns null instead of throwing when the index has no item, and also
        // when nothing is selected (-1).
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Nullable
    public T getValue() {
        return getSelection();
    }

    @Nullable
    public T getSelectedItem() {
        return getSelection();
    }

    @Nullable
    public T getSelectedModel() {
        return getSelection();
    }

    public void setSelection(@Nullable T item) {
        // indexOf uses equals, so an equal item selects its entry, while null or an absent item
        // clears the selection.
        final int index = items.indexOf(item);
        if (index >= 0) {
            combo.select(index);
        } else {
            combo.deselectAll();
        }
    }

    public void select(@Nullable T item) {
        setSelection(item);
    }

    public void setSelectedModel(@Nullable T item) {
        setSelection(item);
    }

    public void setEnabled(boolean enabled) {
        combo.setEnabled(enabled);
        label.setEnabled(enabled);
    }

    public void addSelectionListener(@NotNull Listener listener) {
        combo.addListener(SWT.Selection, listener);
    }

    // runs the action when the user presses Enter in the drop-down
    public void setDefaultAction(@Nullable Command action) {
        // The command's enabled state is checked each time Enter is pressed, not when the listener
        // is added; each call adds one more listener.
        combo.addListener(SWT.DefaultSelection, e -> {
            if (action != null && action.isEnabled()) {
                action.run();
            }
        });
    }

    // tells the listener of each new selection, with the drop-down as the changed editor
    public void addChangeListener(@NotNull EditorListener listener) {
        // The Editor handed to listeners only forwards focus requests to the drop-down.
        final Editor editor = new Editor() {
            @Override
            public boolean setFocus() {
                return combo.setFocus();
            }
        };
        combo.addListener(SWT.Selection, e -> listener.editorChanged(editor));
    }

    public void setOnChange(@NotNull Consumer<T> listener) {
        // The selection is read when the event fires and may be null.
        combo.addListener(SWT.Selection, e -> listener.accept(getSelection()));
    }
}
