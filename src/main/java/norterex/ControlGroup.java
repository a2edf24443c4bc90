/*
 * Ties the enabled state of controls to a check box. group adds a selection listener to the master
 * that sets each member's enabled state to the box's selection, and applies it once at once so the
 * initial state matches.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Controls that are enabled only while a check box is selected.
 */
final class ControlGroup {
    @NotNull
    private final Control control;

    private ControlGroup(@NotNull Control control) {
        this.control = control;
    }

    @NotNull
    static ControlGroup wrap(@NotNull CheckBox box) {
        return new ControlGroup(box.getControl());
    }

    @NotNull
    static ControlGroup wrap(@NotNull Control control) {
        return new ControlGroup(control);
    }

    static void group(@NotNull CheckBox master, @NotNull ControlGroup... members) {
        final Runnable update = () -> {
            for (ControlGroup member : members) {
                // Skips members already disposed, since SWT throws when setEnabled is called on a
                // disposed widget.
                if (!member.control.isDisposed()) {
                    member.control.setEnabled(master.isSelected());
                }
            }
        };
        master.getControl().addListener(SWT.Selection, event -> update.run());
        update.run();
    }
}
