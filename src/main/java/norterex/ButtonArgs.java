/*
 * Every factory method and derive return a new empty collector, and complete, finish and update
 * all just run apply. The class keeps no options, only the list of buttons.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Collects the buttons of a dialog or page so that they are laid out alike: once all are registered,
 * {@link #apply()} gives them all the width of the widest one.
 */
public final class ButtonArgs {
    private final List<Control> buttons = new ArrayList<>();

    private ButtonArgs() {
    }

    @NotNull
    public static ButtonArgs create() {
        return new ButtonArgs();
    }

    @NotNull
    public static ButtonArgs defaults() {
        return create();
    }

    @NotNull
    public static ButtonArgs standard() {
        return create();
    }

    @NotNull
    public static ButtonArgs forCheckBox() {
        return create();
    }

    @NotNull
    public static ButtonArgs createInitial() {
        return create();
    }

    @NotNull
    public ButtonArgs derive() {
        return create();
    }

    public void add(@NotNull Control button) {
        // A button registered twice is kept once, so it is measured and sized only once.
        if (!buttons.contains(button)) {
            buttons.add(button);
        }
    }

    public void register(@NotNull Control button) {
        add(button);
    }

    public void apply() {
        // Takes the widest preferred width of the live buttons; disposed ones are skipped in both
        // passes, and with none alive the width stays 0. For example, preferred widths of 75 and
        // 90 give every button a width hint of 90.
        int width = 0;
        for (Control button : buttons) {
            if (!button.isDisposed()) {
                width = Math.max(width, button.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
            }
        }
        for (Control button : buttons) {
            // Only buttons laid out with GridData get the hint; the others keep their own size.
            if (!button.isDisposed() && button.getLayoutData() instanceof GridData data) {
                data.widthHint = width;
            }
        }
    }

    public void complete() {
        apply();
    }

    public void finish() {
        apply();
    }

    public void update() {
        apply();
    }
}
