/*
 * Arranges a dialog's content and its button bar in a one-column grid on the parent. The content
 * grows in both directions, and the buttons span the width at the bottom. arrange is another name
 * for layout.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Lays out a dialog: its content filling the space, the button bar below it.
 */
public final class DialogLayout {
    private DialogLayout() {
    }

    public static void layout(@NotNull Control content, @NotNull Control buttons, @NotNull Composite parent) {
        // Margins and spacing are 10 times the scale; for example, a scale of 2 gives 20-unit
        // margins and a 20-unit gap between content and buttons.
        final int scale = GcState.getScale(parent);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 10 * scale;
        layout.marginHeight = 10 * scale;
        layout.verticalSpacing = 10 * scale;
        parent.setLayout(layout);
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The buttons fill the width but take no extra height, so all spare vertical space goes to
        // the content.
        buttons.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
    }

    public static void arrange(@NotNull Control content, @NotNull Control buttons, @NotNull Composite parent) {
        layout(content, buttons, parent);
    }
}
