package norterex;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The one-column grid layout of a panel, laid on its composite.
 */
public final class GridLayoutFactory {
    @NotNull
    private final Composite composite;
    @NotNull
    private final GridLayout layout;

    private GridLayoutFactory(@NotNull Composite composite) {
        this.composite = composite;
        this.layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
    }

    @NotNull
    public static GridLayoutFactory create(@NotNull Composite composite) {
        return new GridLayoutFactory(composite);
    }

    @NotNull
    public GridLayout getLayout() {
        return layout;
    }

    @NotNull
    Composite getComposite() {
        return composite;
    }
}
