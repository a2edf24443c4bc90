package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Moves the keyboard focus.
 */
final class Focus {
    private Focus() {
    }

    /** Takes the focus away from the control (to its shell) when it has it. */
    static void clear(@NotNull Control control) {
        if (!control.isDisposed() && control.isFocusControl()) {
            control.getShell().setFocus();
        }
    }
}
