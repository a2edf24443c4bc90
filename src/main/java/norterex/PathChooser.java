package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * A labelled combo box to choose a path (or a location) from; editable unless read-only.
 */
public class PathChooser {
    private final Composite panel;
    private final Label label;
    private final Combo combo;

    public PathChooser(@NotNull String labelText, @NotNull Composite parent, boolean readOnly) {
        panel = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        label = new Label(panel, SWT.NONE);
        label.setText(labelText + ":");
        combo = new Combo(panel, SWT.DROP_DOWN | (readOnly ? SWT.READ_ONLY : SWT.NONE));
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    @NotNull
    public Composite getControl() {
        return panel;
    }

    @NotNull
    public Label getLabel() {
        return label;
    }

    /** The combo box that shows the chosen path. */
    @NotNull
    public Combo getSelectedPath() {
        return combo;
    }

    public void setItems(@NotNull List items) {
        combo.setItems(((List<?>) items).stream().map(String::valueOf).toArray(String[]::new));
    }

    /** Offers the paths and shows the selected one, which need not be among them. */
    public void setChoices(@NotNull List choices, @NotNull String selected) {
        setItems(choices);
        final int index = combo.indexOf(selected);
        if (index >= 0) {
            combo.select(index);
        } else {
            combo.setText(selected);
        }
    }

    public void setSelection(int index) {
        combo.select(index);
    }

    public int getSelectionIndex() {
        return combo.getSelectionIndex();
    }

    @NotNull
    public String getText() {
        return combo.getText();
    }

    /** Gives the label the width of the other labels registered in the args. */
    public void setLayout(@NotNull ButtonArgs args) {
        args.register(label);
    }
}
