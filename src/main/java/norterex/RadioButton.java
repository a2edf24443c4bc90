package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * A radio button of a group of which one is selected at a time; listeners are told when the user selects it.
 */
public class RadioButton extends Editor implements ControlProvider {
    private final Button button;
    private final ButtonGroup group;
    private final List<EditorListener> listeners = new ArrayList<>();

    public RadioButton(@NotNull String text, @NotNull ButtonGroup group, @NotNull Composite parent) {
        this.group = group;
        button = new Button(parent, SWT.RADIO);
        button.setText(text);
        group.add(button);
        // In SWT a radio group sends a selection event to the button being deselected as well;
        // only the newly selected button tells its listeners.
        button.addListener(SWT.Selection, event -> {
            if (button.getSelection()) {
                refresh();
            }
        });
    }

    @NotNull
    @Override
    public Button getControl() {
        return button;
    }

    public boolean isSelected() {
        return button.getSelection();
    }

    /**
     * SWT's setSelection sends no selection event, so a change made here tells no listener unless
     * refresh is called.
     */
    public void setSelected(boolean selected) {
        if (selected) {
            // Selecting goes through the group so the others are deselected; deselecting touches
            // only this button and may leave none selected.
            group.select(button);
        } else {
            button.setSelection(false);
        }
    }

    /** Selects this button and deselects the others of its group. */
    public void select() {
        setSelected(true);
    }

    public boolean isEnabled() {
        return button.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    @Override
    public boolean setFocus() {
        return button.setFocus();
    }

    /**
     * These SWT listeners also get the event of the button that loses the selection, unlike the
     * editor listeners.
     */
    public void addSelectionListener(@NotNull Listener listener) {
        button.addListener(SWT.Selection, listener);
    }

    public void addListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }

    public void addChangeListener(@NotNull EditorListener listener) {
        addListener(listener);
    }

    /** Tells the listeners about the current state, as when the user selected the button. */
    public void refresh() {
        // Iterates a copy, so a listener may add listeners while being told.
        for (EditorListener listener : new ArrayList<>(listeners)) {
            listener.editorChanged(this);
        }
    }

    /** Lays the button out like the other buttons collected in the args. */
    public void apply(@NotNull ButtonArgs args) {
        args.add(button);
    }

    public void addTo(@NotNull ButtonArgs args) {
        apply(args);
    }

    public void applySettings(@NotNull ButtonArgs args) {
        apply(args);
    }

    public void applyFilter(@NotNull ButtonArgs args) {
        apply(args);
    }
}
