/*
 * Builds one SWT toggle button per label in a tight row and keeps their pressed state in step with
 * a single selected index. Each button's selection event goes to select, which presses only the
 * chosen button and fires SWT.Selection on this composite only when the index changed;
 * setSelection updates without firing.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * A row of toggle buttons of which exactly one is pressed; notifies its SWT.Selection listeners when the user
 * presses another one.
 */
public class ChoiceSwitch extends Composite {
    private final Button[] buttons;
    private int selection;

    public ChoiceSwitch(@NotNull Composite parent, @NotNull String... labels) {
        super(parent, SWT.NONE);
        final RowLayout layout = new RowLayout(SWT.HORIZONTAL);
        layout.spacing = 0;
        layout.marginLeft = layout.marginRight = layout.marginTop = layout.marginBottom = 0;
        setLayout(layout);
        buttons = new Button[labels.length];
        for (int i = 0; i < labels.length; i++) {
            final int index = i;
            buttons[i] = new Button(this, SWT.TOGGLE);
            buttons[i].setText(labels[i]);
            buttons[i].addListener(SWT.Selection, event -> select(index));
        }
        // Presses the first button; with no labels the stored index 0 matches no button.
        setSelection(0);
    }

    public int getSelection() {
        return selection;
    }

    /**
     * No range check: an index outside the buttons releases all of them but is still stored.
     */
    public void setSelection(int index) {
        selection = index;
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setSelection(i == index);
        }
    }

    /**
     * Clicking the pressed toggle releases it in SWT; setSelection presses it again, and no event
     * fires because the index is unchanged.
     */
    private void select(int index) {
        final boolean changed = index != selection;
        setSelection(index);
        if (changed) {
            notifyListeners(SWT.Selection, new Event());
        }
    }

    /**
     * Left empty so SWT allows subclassing Composite.
     */
    @Override
    protected void checkSubclass() {
    }
}
