package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A drop-down list of texts to choose from; once made editable, the user may also type a text of his own.
 */
public final class ListPanel extends Editor {
    private final Combo combo;
    private boolean editable;
    private boolean updating;

    public ListPanel(@Nullable String toolTip, @NotNull Composite parent) {
        combo = new Combo(parent, SWT.DROP_DOWN);
        combo.setToolTipText(toolTip);
        combo.addListener(SWT.Verify, event -> event.doit = editable || updating);
    }

    public void setItems(@NotNull List<String> items, @Nullable String selected) {
        updating = true;
        try {
            combo.setItems(items.toArray(new String[0]));
            combo.setText(selected != null ? selected : "");
        } finally {
            updating = false;
        }
    }

    public void makeEditable() {
        editable = true;
    }

    /** Listens to the user choosing an item or changing the text. */
    public void addChangeListener(@NotNull Listener listener) {
        combo.addListener(SWT.Modify, listener);
    }

    /** Takes the typed text into the list of items. */
    public void commitEdit() {
        final String text = combo.getText();
        if (!text.isEmpty() && combo.indexOf(text) < 0) {
            combo.add(text, 0);
        }
    }

    public void setText(@NotNull String text) {
        updating = true;
        try {
            combo.setText(text);
        } finally {
            updating = false;
        }
    }

    @NotNull
    public String getText() {
        return combo.getText();
    }

    public void setEnabled(boolean enabled) {
        combo.setEnabled(enabled);
    }

    @NotNull
    public Control getControl() {
        return combo;
    }

    @Override
    public boolean setFocus() {
        return combo.setFocus();
    }
}
