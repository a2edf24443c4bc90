package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A composite that shows one of its child controls at a time.
 */
public class PanelContainer extends Composite {
    private final StackLayout layout = new StackLayout();

    public PanelContainer(@NotNull Composite parent) {
        super(parent, SWT.NONE);
        setLayout(layout);
    }

    /** Shows the given child; null shows none. */
    public void show(@Nullable Control child) {
        if (layout.topControl == child) {
            return;
        }
        layout.topControl = child;
        layout(true, true);
        if (child != null) {
            reallocate(child);
            // a page's tables that are filled as it is shown are drawn once GTK has shown it
            getDisplay().asyncExec(() -> {
                if (!child.isDisposed()) {
                    reallocate(child);
                }
            });
        }
    }

    /** GTK draws the rows of a table filled while hidden or while not drawing only once the table is sized anew. */
    public static void reallocate(@NotNull Control control) {
        final Point size = control.getSize();
        control.setSize(size.x, size.y + 1);
        control.setSize(size);
        if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                reallocate(child);
            }
        }
    }

    public void showPanel(@Nullable Control child) {
        show(child);
    }

    public void setContent(@Nullable Control child) {
        show(child);
    }

    public void setToolbar(@NotNull Toolbar toolbar) {
        // the toolbar draws its pressed buttons in a colour that its holder gives it
        toolbar.setSelectionColor(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
        show(toolbar);
    }

    @Nullable
    public Control getCurrent() {
        return layout.topControl;
    }

    @Override
    protected void checkSubclass() {
    }
}
