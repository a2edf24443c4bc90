/*
 * Manages a problem banner whose subclasses create the message text and buttons, decide whether
 * there is something to show, and place their controls. create builds the panel with a custom
 * layout: computeSize adds a margin around the subclass's size, and layout resets the free right
 * edge before calling layoutControls. Within layoutControls, positionControl places each button
 * from the right edge leftwards and shrinks the free edge each time; layoutControl then fits the
 * message into what is left. refresh asks updateMessage whether to show the banner, hides or shows
 * it, excludes it from a GridLayout while hidden and relays out the parent.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A banner above a view that tells of a problem, with a message and optional buttons on the right; hidden while there is none.
 */
public abstract class ProblemPanelBase {
    /**
     * Gap in pixels kept around the panel's edges and between each button and its neighbour.
     */
    private static final int MARGIN = 4;

    @Nullable
    private Composite composite;
    // the right edge left free for the message once the buttons are placed
    private int textRight;

    protected abstract void createControls(@NotNull Composite parent);

    /**
     * Returns whether there is a problem to show; refresh passes false and uses the result to show
     * or hide the whole panel.
     */
    protected abstract boolean updateMessage(boolean force);

    /**
     * Size of the content without margins; the layout adds MARGIN on every side, so 200x20 becomes
     * 208x28.
     */
    protected abstract Point computeSize();

    /**
     * Runs after textRight is reset to the right edge, so buttons must be placed with
     * positionControl before the message is placed with layoutControl.
     */
    protected abstract void layoutControls();

    @NotNull
    public Composite create(@NotNull Composite parent) {
        final Composite panel = new Composite(parent, SWT.NONE);
        this.composite = panel;
        panel.setLayout(new Layout() {
            @Override
            protected Point computeSize(Composite c, int wHint, int hHint, boolean flushCache) {
                final Point size = ProblemPanelBase.this.computeSize();
                return new Point(size.x + 2 * MARGIN, size.y + 2 * MARGIN);
            }

            @Override
            protected void layout(Composite c, boolean flushCache) {
                // Reset on every layout pass; without this, repeated layouts would keep moving the
                // buttons further left.
                textRight = c.getClientArea().width - MARGIN;
                layoutControls();
            }
        });
        createControls(panel);
        // Runs once the subclass's controls exist, so a panel with no problem starts hidden.
        refresh();
        return panel;
    }

    @NotNull
    protected StyledText createMessageText() {
        final StyledText text = new StyledText(getComposite(), SWT.WRAP | SWT.READ_ONLY);
        text.setEditable(false);
        return text;
    }

    @NotNull
    protected Button createButton(@NotNull Command command) {
        final Button button = new Button(getComposite(), SWT.PUSH);
        button.setText(command.getLabel() != null ? command.getLabel() : "");
        button.addListener(SWT.Selection, e -> command.run());
        return button;
    }

    @NotNull
    protected Point measure(@NotNull StyledText text, boolean wrap) {
        // When wrapping, the message is measured against the panel's inner width; before the panel
        // has a size that width is 0 or less, and the text is then measured unwrapped.
        final int width = wrap && composite != null ? composite.getClientArea().width - 2 * MARGIN : SWT.DEFAULT;
        return text.computeSize(width > 0 ? width : SWT.DEFAULT, SWT.DEFAULT);
    }

    @NotNull
    protected Point computeButtonSize(@NotNull Button button) {
        return button.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    }

    // Places the control at the right of what is still free, vertically centered.
    protected void positionControl(@NotNull Control control) {
        final Rectangle area = getComposite().getClientArea();
        final Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        final int x = textRight - size.x;
        // Centers the control vertically but keeps it at least MARGIN below the top when it is
        // taller than the free space.
        control.setBounds(x, area.y + Math.max(MARGIN, (area.height - size.y) / 2), size.x, size.y);
        // For example, with textRight 396 and an 80-pixel button, the button goes to x 316 and
        // textRight becomes 312 for the next control.
        textRight = x - MARGIN;
    }

    protected void layoutControl(@NotNull StyledText text, boolean wrap) {
        final Rectangle area = getComposite().getClientArea();
        // Continuing that example with area.x 0, the message gets 312 - 0 - 4 = 308 pixels; a
        // negative result is clamped to 0.
        final int width = Math.max(0, textRight - area.x - MARGIN);
        final Point size = text.computeSize(wrap ? width : SWT.DEFAULT, SWT.DEFAULT);
        text.setBounds(area.x + MARGIN, area.y + Math.max(MARGIN, (area.height - size.y) / 2), width, size.y);
    }

    // Shows the panel when there is a problem to tell of, else hides it.
    protected void refresh() {
        if (composite == null || composite.isDisposed()) {
            return;
        }
        final boolean show = updateMessage(false);
        composite.setVisible(show);
        // Excluding the hidden panel keeps a GridLayout from reserving empty space for it.
        if (composite.getLayoutData() instanceof GridData data) {
            data.exclude = !show;
        }
        // Lays out the parent, including all of its descendants, so that the other controls take
        // up or give back the banner's space.
        composite.getParent().layout(true, true);
    }

    @NotNull
    private Composite getComposite() {
        if (composite == null) {
            // The subclass's creation helpers only work after create has stored the panel.
            throw new IllegalStateException("panel not created");
        }
        return composite;
    }
}
