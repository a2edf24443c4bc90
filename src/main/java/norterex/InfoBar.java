/*
 * Builds a clickable information strip below a compare and later shows, hides or updates it.
 * create must run first: until then, and once its widgets are disposed, setVisible and update
 * return without doing anything. Both methods work on the composite and label that create stores
 * in the fields.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The bar below a compare that tells that content was skipped; clicking it compares everything.
 */
public final class InfoBar {
    @Nullable
    private Composite bar;
    @Nullable
    private Label label;

    @NotNull
    public Control create(@NotNull Listener clickListener, @NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        composite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        final Label text = new Label(composite, SWT.WRAP);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        text.setBackground(composite.getBackground());
        text.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        text.setText(Translations.translate("Binary or large content is not shown. Click here to compare it anyway."));
        // The listener is added to the label as well, because the label covers most of the strip
        // and would otherwise take the click away from the composite.
        composite.addListener(SWT.MouseUp, clickListener);
        text.addListener(SWT.MouseUp, clickListener);
        bar = composite;
        label = text;
        return composite;
    }

    public void setVisible(boolean visible) {
        if (bar == null || bar.isDisposed()) {
            return;
        }
        // create sets no layout data on the bar, so this applies only when the caller gave it
        // GridData; exclude makes GridLayout leave out the hidden bar instead of keeping an empty
        // gap.
        if (bar.getLayoutData() instanceof GridData data) {
            data.exclude = !visible;
        }
        bar.setVisible(visible);
        // The parent is laid out again so that the space of the bar is handed back or taken.
        bar.getParent().layout(true);
    }

    /** Tells whether the compared texts are identical once the view shows new content. */
    public void update(@NotNull TextCompareView view) {
        if (label == null || label.isDisposed()) {
            return;
        }
        // A null tooltip clears a text set by an earlier update once the view reports changes
        // again.
        label.setToolTipText(view.getChangeCount() == 0 ? Translations.translate("The texts are identical.") : null);
    }
}
