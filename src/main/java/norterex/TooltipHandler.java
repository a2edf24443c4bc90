/*
 * Shows its own tooltip for a label: a hover creates an SWT tooltip below the label, and a mouse
 * exit, a new text or the label's disposal destroys it. At most one tooltip is held at a time,
 * because show always disposes the previous one first.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolTip;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the tooltip of a label below it when the mouse hovers over the label.
 */
final class TooltipHandler {
    @NotNull
    private final Label label;
    @Nullable
    private String text;
    private int height;
    @Nullable
    private ToolTip toolTip;

    TooltipHandler(@NotNull Label label) {
        this.label = label;
        label.addListener(SWT.MouseHover, event -> show());
        label.addListener(SWT.MouseExit, event -> hide());
        label.addListener(SWT.Dispose, event -> hide());
    }

    /** The height of the label's row; the tooltip shows below it. */
    void setHeight(int height) {
        this.height = height;
    }

    void setTooltip(@Nullable String text) {
        this.text = text;
        // Hides any open tooltip, so a changed text never stays on screen with the old message.
        hide();
    }

    void setTooltipSource(@Nullable StyledTextBuilder source) {
        setTooltip(source != null ? source.toPlainText() : null);
    }

    private void show() {
        hide();
        // Null or empty text shows nothing, and a disposed label gets no tooltip.
        if (text == null || text.isEmpty() || label.isDisposed()) {
            return;
        }
        final ToolTip tip = new ToolTip(label.getShell(), SWT.NONE);
        tip.setMessage(text);
        // Places the tip at the label's left edge, at the greater of the set row height and the
        // label's own height, in display coordinates; for example, a height of 20 with a 16-pixel
        // label puts it 20 pixels below the label's top.
        final Point location = label.toDisplay(0, Math.max(height, label.getSize().y));
        tip.setLocation(location);
        tip.setVisible(true);
        toolTip = tip;
    }

    private void hide() {
        if (toolTip != null && !toolTip.isDisposed()) {
            toolTip.dispose();
        }
        // Cleared even when the tip was already disposed elsewhere, so a stale reference is never
        // kept.
        toolTip = null;
    }
}
