/*
 * Wraps an optional label and a multi-line SWT text field in one panel for editing a commit
 * message. The message lives in its own field, so it can be read and set before createControl
 * builds the widgets and after they are disposed. The Modify listener copies each edit into that
 * field and notifies the registered listeners. setEnabled and setMessage work on the field alone
 * while there is no live control, and createControl applies the stored state once it builds one.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A multi-line input for a commit message with its label above it.
 */
public class CommitMessageInput extends Editor {
    @NotNull
    private final String label;
    private final boolean showLabel;
    @Nullable
    private final String hint;
    private final boolean wrap;
    private final List<EditorListener> listeners = new ArrayList<>();
    @Nullable
    private Label labelControl;
    @Nullable
    private Text text;
    @Nullable
    private String message;
    /**
     * Stored apart from the widgets so a setEnabled call made before createControl still takes
     * effect when applyEnabled runs there.
     */
    private boolean enabled = true;

    /**
     * @param showLabel whether the label is shown above the input
     * @param message   the initial message
     * @param hint      shown as tooltip of the input
     * @param wrap      whether long lines wrap
     */
    public CommitMessageInput(@NotNull String label, boolean showLabel, @NotNull DiffCache diffCache, @Nullable String message,
                              @Nullable String hint, @NotNull CommitFormat format, boolean wrap,
                              @NotNull List<MessagesProvider> messagesProviders, @NotNull UiContext uiContext) {
        this.label = label;
        this.showLabel = showLabel;
        this.message = message;
        this.hint = hint;
        this.wrap = wrap;
    }

    /**
     * @param tooltip overrides the hint given to the constructor, if set
     * @param compact whether the input is only a few lines high
     */
    @NotNull
    public Control createControl(@Nullable String tooltip, boolean compact, @NotNull Composite parent) {
        // Margins are zeroed so the label and input line up with the edges of the parent.
        final Composite panel = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        if (showLabel) {
            labelControl = new Label(panel, SWT.NONE);
            labelControl.setText(label + ":");
        }
        // With wrap on, long lines break and only a vertical scroll bar is shown; with it off, a
        // horizontal bar is added instead.
        final Text input = new Text(panel, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | (wrap ? SWT.WRAP : SWT.H_SCROLL));
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The height asks for 3 or 6 text lines; at a line height of 15 pixels that is 45 or 90
        // pixels.
        data.heightHint = input.getLineHeight() * (compact ? 3 : 6);
        input.setLayoutData(data);
        input.setToolTipText(tooltip != null ? tooltip : hint);
        // The initial text is set before the Modify listener is added, so listeners are not told
        // of it.
        input.setText(message != null ? message : "");
        input.addListener(SWT.Modify, event -> {
            message = input.getText();
            // Iterates over a copy so a listener can add listeners while being notified.
            for (EditorListener listener : new ArrayList<>(listeners)) {
                listener.editorChanged(this);
            }
        });
        text = input;
        applyEnabled();
        return panel;
    }

    public void addListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    /**
     * When the widget is live, its setText fires the Modify listener, so listeners hear of the
     * change and a null message ends up stored as the empty string.
     */
    public void setMessage(@Nullable String message) {
        this.message = message;
        if (text != null && !text.isDisposed()) {
            text.setText(message != null ? message : "");
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        applyEnabled();
    }

    @Override
    public boolean setFocus() {
        // Returns false while there is no control or after it is disposed.
        return text != null && !text.isDisposed() && text.setFocus();
    }

    private void applyEnabled() {
        if (labelControl != null && !labelControl.isDisposed()) {
            labelControl.setEnabled(enabled);
        }
        if (text != null && !text.isDisposed()) {
            text.setEnabled(enabled);
        }
    }
}
