package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * Handles the traversal keys of a filter field: Escape empties the field, Return passes on to the filtered control.
 */
abstract class KeyHandler {
    @NotNull
    protected final FilterRoot filterRoot;
    private boolean clearOnEscape;

    protected KeyHandler(@NotNull FilterRoot filterRoot) {
        this.filterRoot = filterRoot;
    }

    /** Starts listening to the field; with {@code clearOnEscape} Escape empties a non-empty field instead of closing the window. */
    public void install(boolean clearOnEscape) {
        this.clearOnEscape = clearOnEscape;
        filterRoot.getControl().addListener(SWT.Traverse, this::handleKey);
    }

    /** Clears the selection of the filtered control once the filter was emptied. */
    protected abstract void resetSelection();

    protected void handleKey(final Event event) {
        if (event.detail != SWT.TRAVERSE_ESCAPE || !clearOnEscape) {
            return;
        }
        final String text = filterRoot.getText();
        if (text != null && !text.isEmpty()) {
            event.doit = false;
            event.detail = SWT.TRAVERSE_NONE;
            filterRoot.clear();
            resetSelection();
        }
    }

    /** Moves the focus to the filtered control, so that it gets the key. */
    protected void dispatch(final Event event) {
        event.doit = false;
        event.detail = SWT.TRAVERSE_NONE;
        final Control target = filterRoot.getTarget();
        if (target != null && !target.isDisposed()) {
            target.setFocus();
        } else {
            filterRoot.getControl().traverse(SWT.TRAVERSE_TAB_NEXT);
        }
    }
}
