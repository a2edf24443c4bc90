/*
 * Builds a row of a label followed by one radio button per added item, each button tied by index
 * to its item. The first item added starts selected. Selecting a button tells the listeners its
 * item. getSelection and setSelection map between buttons and items by that shared index.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labeled row of radio buttons to choose one of several items.
 */
final class ChoiceSelector implements ControlProvider {
    @NotNull
    private final Composite panel;
    @NotNull
    private final Label label;
    private final List<Object> choices = new ArrayList<>();
    private final List<Button> buttons = new ArrayList<>();
    private final List<Consumer<Object>> listeners = new ArrayList<>();

    ChoiceSelector(@NotNull String labelText, @NotNull Composite parent) {
        panel = new Composite(parent, SWT.NONE);
        label = new Label(panel, SWT.NONE);
        // The colon is added here, so labelText is given without one.
        label.setText(labelText + ":");
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
    }

    void addChoice(@NotNull Object choice) {
        final Button button = new Button(panel, SWT.RADIO);
        // A Mode shows its name, a DiffSubject its description, and anything else String.valueOf.
        button.setText(choice instanceof Mode mode ? mode.getName()
                : choice instanceof DiffSubject subject ? subject.describe() : String.valueOf(choice));
        button.setSelection(choices.isEmpty());
        button.addListener(SWT.Selection, event -> {
            // SWT also fires Selection on the radio button that loses its selection; this check
            // passes on only the newly selected item.
            if (button.getSelection()) {
                listeners.forEach(listener -> listener.accept(choice));
            }
        });
        // choices and buttons must grow together because lookups pair them by index. The column
        // count is then raised so the label and all buttons share one line.
        choices.add(choice);
        buttons.add(button);
        ((GridLayout) panel.getLayout()).numColumns = buttons.size() + 1;
    }

    void addChangeListener(@NotNull Consumer<Object> listener) {
        listeners.add(listener);
    }

    @Nullable
    Object getSelection() {
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).getSelection()) {
                return choices.get(i);
            }
        }
        return null;
    }

    void setSelection(@Nullable Object choice) {
        for (int i = 0; i < buttons.size(); i++) {
            // Compares by identity; an object that is not one of the added items leaves every
            // button cleared.
            buttons.get(i).setSelection(choices.get(i) == choice);
        }
    }

    /** Gives the label the width of the other labels of the group. */
    void attachTo(@NotNull ButtonArgs group) {
        group.register(label);
    }

    @Override
    public Control getControl() {
        return panel;
    }
}
