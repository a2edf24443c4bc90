/*
 * Keeps radio buttons in a one-column SWT group, keyed by their options in the order they were
 * added. Each button's change is passed on to the editor listeners. select records the first
 * selected option so that reset can return to it. getSelected, addTo and setFocus all walk the
 * buttons in insertion order.
 */
package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled group of radio buttons of which one option is selected; listeners are told when the user selects another.
 */
public final class ChoiceGroup extends Editor implements ControlProvider {
    @NotNull
    private final Group group;
    @NotNull
    private final ButtonGroup buttons = new ButtonGroup();
    /**
     * A LinkedHashMap, so the order options were added is the order of the buttons, the tab order
     * and the search order in getSelected.
     */
    @NotNull
    private final Map<ChoiceOption, RadioButton> options = new LinkedHashMap<>();
    @NotNull
    private final List<EditorListener> listeners = new ArrayList<>();
    @Nullable
    private ChoiceOption initial;

    public ChoiceGroup(@NotNull String label, @NotNull Composite parent) {
        group = new Group(parent, SWT.NONE);
        group.setText(label);
        group.setLayout(new GridLayout(1, false));
    }

    public void addOption(@NotNull ChoiceOption option) {
        final RadioButton button = new RadioButton(option.getText(), buttons, group);
        button.addListener(editor -> {
            // Iterates a copy, so a listener may add listeners while being notified.
            for (EditorListener listener : new ArrayList<>(listeners)) {
                listener.editorChanged(this);
            }
        });
        options.put(option, button);
    }

    public void setOptionEnabled(@NotNull ChoiceOption option, boolean enabled) {
        // The option must have been added first; otherwise get returns null and this call throws.
        options.get(option).setEnabled(enabled);
    }

    /** Selects the option; the first option selected this way is the one {@link #reset} goes back to. */
    public void select(@NotNull ChoiceOption option) {
        if (initial == null) {
            initial = option;
        }
        options.get(option).setSelected(true);
    }

    /**
     * Before any select there is no initial option, and nothing changes.
     */
    public void reset() {
        if (initial != null) {
            options.get(initial).setSelected(true);
        }
    }

    @Nullable
    public ChoiceOption getSelected() {
        // Returns the first selected option in insertion order, or null when none is selected.
        for (Map.Entry<ChoiceOption, RadioButton> entry : options.entrySet()) {
            if (entry.getValue().isSelected()) {
                return entry.getKey();
            }
        }
        return null;
    }

    public void addListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }

    /** Adds the buttons to the controls in tab order. */
    public void addTo(@NotNull List<Control> tabOrder) {
        for (RadioButton button : options.values()) {
            tabOrder.add(button.getControl());
        }
    }

    @NotNull
    @Override
    public Control getControl() {
        return group;
    }

    @Override
    public boolean setFocus() {
        // Focuses the selected button, or the group when none is selected.
        for (RadioButton button : options.values()) {
            if (button.isSelected()) {
                return button.setFocus();
            }
        }
        return group.setFocus();
    }
}
