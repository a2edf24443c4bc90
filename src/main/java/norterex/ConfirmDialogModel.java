/*
 * Builds the confirmation's content as the inherited message control with a bordered, scrolling
 * list of the items below it, both inside one composite that is returned to the dialog.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks to confirm an operation on the listed items (e.g. the files to be deleted), which it shows below the message.
 */
final class ConfirmDialogModel extends SkippableConfirmDialog {
    @NotNull
    private final List<String> items;

    ConfirmDialogModel(@NotNull Object owner, @NotNull List<String> items, @NotNull String key, @NotNull String title,
                       @NotNull String message, @Nullable String details, @NotNull String confirmLabel, @NotNull UiContext uiContext) {
        super(key, title, message, details, confirmLabel, uiContext);
        this.items = items;
    }

    @Override
    protected Control createControl(@NotNull Composite parent, int columns, @NotNull ButtonArgs args) {
        final Composite composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        // Zero margins keep the composite from adding space around the inherited content.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        // The message fills the width but does not grab height, so extra height goes to the list,
        // which grabs both.
        super.createControl(composite, columns, args).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        final org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        list.setItems(items.toArray(new String[0]));
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // A positive width is scaled to the display; otherwise SWT picks the width.
        data.widthHint = getWidth() > 0 ? getWidth() * GcState.getScale(parent) : SWT.DEFAULT;
        // The list shows 3 to 12 rows: one item still gets 3 rows, and 20 items get 12 with
        // scrolling.
        data.heightHint = list.getItemHeight() * Math.min(Math.max(items.size(), 3), 12);
        list.setLayoutData(data);
        return composite;
    }
}
