/*
 * Keeps exclusivity by hand. When an added button turns on, its selection event calls select,
 * which clears the others and runs the listeners. When the only button that was on turns off, the
 * event checks it again, so the group never ends up empty. Disposed buttons leave the list.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Radio buttons of which one is selected at a time; the listeners are told when the selection changes.
 */
public final class ButtonGroup {
    private final List<Button> buttons = new ArrayList<>();
    private final List<Runnable> listeners = new ArrayList<>();

    public void add(@NotNull Button button) {
        buttons.add(button);
        button.addListener(SWT.Selection, event -> {
            if (button.getSelection()) {
                select(button);
            } else if (getSelection() == null) {
                button.setSelection(true);
            }
        });
        button.addDisposeListener(event -> buttons.remove(button));
    }

    /** Selects the button and deselects the others of the group. */
    public void select(@NotNull Button button) {
        for (Button other : buttons) {
            if (other != button && !other.isDisposed()) {
                other.setSelection(false);
            }
        }
        if (!button.getSelection()) {
            button.setSelection(true);
        }
        // The listeners are copied first, so a listener may add another one while they run.
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
    }

    @Nullable
    public Button getSelection() {
        for (Button button : buttons) {
            if (!button.isDisposed() && button.getSelection()) {
                return button;
            }
        }
        return null;
    }

    public void addListener(@NotNull Runnable listener) {
        listeners.add(listener);
    }

    public void onChange(@NotNull Runnable listener) {
        addListener(listener);
    }
}
