/*
 * Hooks selection listeners onto a set of radio buttons and check boxes. Each listener reports
 * only its own editor to the change listener with false. Unless the listener may skip it, one call
 * with true and all editors follows right away.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * Tells a {@link WidgetChangeListener} about the changes of several editors.
 */
public final class EditorChanges {
    private EditorChanges() {
    }

    @NotNull
    public static List<Editor> of(@NotNull Editor... editors) {
        // List.of gives an unmodifiable list and throws on null elements.
        return List.of(editors);
    }

    public static void listen(@NotNull Editor first, @NotNull List<Editor> others, @NotNull WidgetChangeListener listener) {
        final List<Editor> editors = new ArrayList<>();
        editors.add(first);
        editors.addAll(others);
        for (Editor editor : editors) {
            final Listener selectionListener = event -> listener.onChanged(false, List.of(editor));
            if (editor instanceof RadioButton button) {
                button.addSelectionListener(selectionListener);
            } else if (editor instanceof CheckBox box) {
                box.addSelectionListener(selectionListener);
            } else {
                // An editor of another type throws, but editors earlier in the list already have
                // listeners attached.
                throw new IllegalArgumentException("Unsupported editor: " + editor);
            }
        }
        if (!listener.canSkip()) {
            // The editors are passed in order, the first one leading, as given.
            listener.onChanged(true, editors);
        }
    }
}
