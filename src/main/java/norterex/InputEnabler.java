/*
 * Every tracked button is enabled while all bound fields hold a non-null value. Adding a button or
 * field and every field change recompute this. With no field bound, allMatch over an empty stream
 * is true, so the buttons are enabled.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

/**
 * Enables buttons only while all bound fields hold a value, e.g. the OK button of a dialog.
 */
public final class InputEnabler {
    private final List<Button> buttons = new ArrayList<>();
    private final List<LabeledField> fields = new ArrayList<>();

    public void track(@NotNull Button button) {
        buttons.add(button);
        update();
    }

    void bind(@NotNull LabeledField field) {
        fields.add(field);
        field.addChangeListener(changed -> update());
        update();
    }

    private void update() {
        final boolean complete = fields.stream().allMatch(field -> field.getValue() != null);
        for (Button button : buttons) {
            // Disposed buttons stay in the list but are skipped.
            if (!button.isDisposed()) {
                button.setEnabled(complete);
            }
        }
    }
}
