/*
 * Combines a label and a single-line Text, optionally masked as a password, in a two-column panel.
 * Each text modification is reported to two listener lists: the EditorListeners and the Consumers.
 * getValue turns the raw text into a value as configure sets it: trimmed unless trimValue is
 * false, and null when blank unless acceptBlank is set. align, apply, loadFrom and the similar
 * methods all register the label with ButtonArgs the same way alignWith does.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A single-line text field with a label in front of it.
 */
public class LabeledField extends Editor {

    @NotNull
    public static LabeledField create(@NotNull String label, @NotNull Composite parent) {
        return new LabeledField(label, false, parent);
    }

    private final String label;
    private final Composite panel;
    private final Label labelControl;
    private final Text text;
    private final List<EditorListener> listeners = new ArrayList<>();
    private final List<Consumer<LabeledField>> changeListeners = new ArrayList<>();
    /**
     * By default a blank input gives null from getValue, and trimValue starts as true.
     */
    private boolean acceptBlank;
    private boolean trimValue = true;

    public LabeledField(@NotNull String label, boolean password, @NotNull Composite parent) {
        this.label = label;
        panel = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        labelControl = new Label(panel, SWT.NONE);
        // A colon is appended, so "Name" is shown as "Name:".
        labelControl.setText(label + ":");
        labelControl.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        text = new Text(panel, SWT.SINGLE | SWT.BORDER | (password ? SWT.PASSWORD : SWT.NONE));
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // SWT also sends Modify for programmatic setText, so setText, setValue and reset notify
        // the listeners too.
        text.addModifyListener(e -> fireChanged());
    }

    private void fireChanged() {
        // Copies are iterated, so listeners may register others while being notified.
        // EditorListeners are told before the change consumers.
        for (EditorListener listener : new ArrayList<>(listeners)) {
            listener.editorChanged(this);
        }
        for (Consumer<LabeledField> listener : new ArrayList<>(changeListeners)) {
            listener.accept(this);
        }
    }

    /**
     * @param acceptBlank whether {@link #getValue()} returns a blank input instead of null
     * @param trimValue   whether {@link #getValue()} returns the input without leading and trailing white-space
     */
    public void configure(boolean acceptBlank, boolean trimValue) {
        this.acceptBlank = acceptBlank;
        this.trimValue = trimValue;
    }

    /**
     * Lets {@code args} give the label the same width as the other labels registered there.
     */
    public void alignWith(@NotNull ButtonArgs args) {
        args.register(labelControl);
    }

    public void align(@NotNull ButtonArgs args) {
        alignWith(args);
    }

    public void apply(@NotNull ButtonArgs args) {
        alignWith(args);
    }

    public void applyArgs(@NotNull ButtonArgs args) {
        alignWith(args);
    }

    public void applyResources(@NotNull ButtonArgs args) {
        alignWith(args);
    }

    public void loadFrom(@NotNull ButtonArgs args) {
        alignWith(args);
    }

    public void setContext(@NotNull ButtonArgs args) {
        alignWith(args);
    }

    /** Lets the enabler enable its buttons only while the field holds a value. */
    public void bind(@NotNull InputEnabler enabler) {
        enabler.bind(this);
    }

    public void addListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }

    public void addChangeListener(@NotNull Consumer<LabeledField> listener) {
        changeListeners.add(listener);
    }

    @NotNull
    public String getLabel() {
        return label;
    }

    @NotNull
    public Text getControl() {
        return text;
    }

    public void setupLayout(@NotNull FontSettings settings) {
        text.setFont(settings.getFont());
    }

    @NotNull
    public Text getTextControl() {
        return text;
    }

    @NotNull
    public Text getTextWidget() {
        return text;
    }

    @NotNull
    public String getText() {
        return text.getText();
    }

    public void setText(@Nullable String value) {
        // Null becomes the empty string, because SWT's Text.setText rejects null.
        text.setText(value != null ? value : "");
    }

    /**
     * The input (trimmed if configured so), null if it is blank.
     */
    @Nullable
    public String getValue() {
        final String value = trimValue ? text.getText().trim() : text.getText();
        // With the defaults, "  abc " gives "abc" and "   " gives null. With acceptBlank set, "
        // " gives "". With trimValue false and acceptBlank set, it gives "   ".
        return value.isBlank() && !acceptBlank ? null : value;
    }

    public void setValue(@Nullable String value) {
        setText(value);
    }

    @Nullable
    public String getInput() {
        return getValue();
    }

    public void reset() {
        setText(null);
    }

    public void setHint(@Nullable String hint) {
        // The message is shown while the field is empty; null clears it.
        text.setMessage(hint != null ? hint : "");
    }

    public void setEnabled(boolean enabled) {
        labelControl.setEnabled(enabled);
        text.setEnabled(enabled);
    }

    public void setEditable(boolean editable) {
        text.setEditable(editable);
    }

    public void setWidthInChars(int chars) {
        // The GC measures the font of the text, and it is disposed in finally because it holds a
        // native resource.
        final GC gc = new GC(text);
        try {
            final GridData data = (GridData) text.getLayoutData();
            // The cast relies on the GridData set in the constructor. An average width of 7.5
            // pixels and 10 chars gives widthHint ceil(75.0) = 75.
            data.widthHint = (int) Math.ceil(gc.getFontMetrics().getAverageCharacterWidth() * chars);
        } finally {
            gc.dispose();
        }
        // Lays out the panel again so the new width hint takes effect.
        panel.layout(true);
    }

    public void select(int start, int end) {
        text.setSelection(start, end);
    }

    public boolean setFocus() {
        return text.setFocus();
    }

    public void focus() {
        text.setFocus();
        // Selecting all means typing replaces the current value.
        text.selectAll();
    }

    /**
     * Focuses the field when the dialog opens, with the cursor at the end of the input.
     */
    public void focusInit() {
        text.setFocus();
        // setSelection with one offset puts the caret there without selecting, and getCharCount is
        // the offset after the last character.
        text.setSelection(text.getCharCount());
    }
}
