/*
 * Wraps an SWT Text. Each modify event passes the current text to every listener, with an empty
 * field reported as null. setText maps null back to an empty field, so null and "" mean the same
 * thing on both sides.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The text field of a filter; tells its listeners the text after each change, null when it is empty.
 */
public final class FilterField implements ControlProvider {
    private final Text text;
    private final List<Consumer<String>> listeners = new ArrayList<>();

    public FilterField(@NotNull Text text) {
        this.text = text;
        text.addModifyListener(e -> {
            final String value = getText();
            // The loop runs over a copy, so a listener that adds another listener during
            // notification does not break the iteration. A listener added this way is first called
            // on the next change.
            for (Consumer<String> listener : new ArrayList<>(listeners)) {
                listener.accept(value);
            }
        });
    }

    @Nullable
    public String getText() {
        final String value = text.getText();
        // Turning the empty string into null lets callers treat null alone as having no filter
        // text.
        return value.isEmpty() ? null : value;
    }

    public void setText(@Nullable String value) {
        text.setText(value != null ? value : "");
    }

    public void addListener(@NotNull Consumer<String> listener) {
        listeners.add(listener);
    }

    @NotNull
    @Override
    public Control getControl() {
        return text;
    }
}
