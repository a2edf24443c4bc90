/*
 * Handles keys in the repository filter field, giving Return its own handling and passing every
 * other key to the base handler.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

class FilterKeyHandler extends KeyHandler {

    final PathFilter filterKeys;
    final RepoFilterPanel panel;

    FilterKeyHandler(RepoFilterPanel panel, FilterRoot filterRoot, PathFilter filterKeys) {
        super(filterRoot);
        this.filterKeys = filterKeys;
        this.panel = panel;
    }

    @Override
    protected void resetSelection() {
        panel.repoTable.getCurrentSelection().clear();
    }

    @Override
    protected void handleKey(final Event event) {
        // While the path filter is active, every key is ignored here, including keys the base
        // handler would otherwise take.
        if (filterKeys.isActive()) {
            return;
        }

        if (event.detail == SWT.TRAVERSE_RETURN) {
            // The modifier state must equal MOD1 exactly, so MOD1 together with Shift, for
            // example, falls through to dispatch.
            if ((event.stateMask & SWT.MODIFIER_MASK) == SWT.MOD1) {
                panel.onObsoleteClicked();
                return;
            }
            dispatch(event);
            // re-post the key press and release later on the UI thread
            UiThread.runLater(() -> {
                // Builds one event and posts it twice, first as KeyDown and then as KeyUp, with
                // the original key code and character.
                final Event event2 = new Event();
                event2.type      = SWT.KeyDown;
                event2.keyCode   = event.keyCode;
                event2.character = event.character;
                event.display.post(event2);
                event2.type = SWT.KeyUp;
                event.display.post(event2);
            }, panel.panel);
        } else {
            super.handleKey(event);
        }
    }
}
