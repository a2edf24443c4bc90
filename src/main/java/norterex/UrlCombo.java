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
import org.jetbrains.annotations.Nullable;

/**
 * A labelled field for a repository URL that offers the candidate URLs in its drop-down.
 */
public final class UrlCombo extends Editor implements ControlProvider {
    @NotNull
    private final Composite panel;
    @NotNull
    private final Label label;
    @NotNull
    private final Combo combo;
    /**
     * Kept while the drop-down is off, so turning it on again offers the same URLs.
     */
    @NotNull
    private List<String> items = List.of();
    private boolean dropdownEnabled = true;

    public UrlCombo(@NotNull String labelText, @NotNull Composite parent) {
        panel = new Composite(parent, SWT.NONE);
        label = new Label(panel, SWT.NONE);
        label.setText(labelText + ":");
        combo = new Combo(panel, SWT.DROP_DOWN | SWT.BORDER);
    }

    /** Lays out label and field. */
    public void init() {
        // Two columns: the label at its own width, the field taking the extra width.
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    /** Gives the label the width of the other labels registered in {@code args}. */
    public void apply(@NotNull ButtonArgs args) {
        args.register(label);
    }

    /** Offers the URLs; the first one is taken as the text. */
    public void setItems(@NotNull List<String> items) {
        // A snapshot, so later changes to the caller's list do not show; List.copyOf rejects null
        // entries.
        this.items = List.copyOf(items);
        combo.setItems(dropdownEnabled ? this.items.toArray(new String[0]) : new String[0]);
        // An empty list clears the text.
        combo.setText(this.items.isEmpty() ? "" : this.items.getFirst());
    }

    /** Whether the drop-down offers the URLs; without it the field only holds the text. */
    public void setDropdownEnabled(boolean enabled) {
        dropdownEnabled = enabled;
        // The text is saved and put back so that changing the items keeps what the user typed.
        final String text = combo.getText();
        combo.setItems(enabled ? items.toArray(new String[0]) : new String[0]);
        combo.setText(text);
    }

    /** Runs the listener when a URL is picked from the drop-down, also the one already shown. */
    public void addSelectionListener(@NotNull Runnable listener) {
        combo.addListener(SWT.Selection, e -> listener.run());
    }

    @NotNull
    public String getText() {
        // Trimmed, so a URL typed with surrounding spaces still parses.
        return combo.getText().trim();
    }

    /** The entered URL, null if there is none. */
    @Nullable
    public Location getLocation() {
        final String text = getText();
        // Text of only whitespace counts as no URL.
        return text.isEmpty() ? null : Location.parse(text);
    }

    @Override
    public boolean setFocus() {
        return combo.setFocus();
    }

    @Override
    public Control getControl() {
        // The panel, not the combo, is what callers place in their layouts.
        return panel;
    }
}
