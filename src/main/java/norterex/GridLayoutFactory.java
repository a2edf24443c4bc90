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

    private GridLayoutFactory(@NotNull Composite composite) {
        this.composite = composite;
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
    }

    @NotNull
    public static GridLayoutFactory create(@NotNull Composite composite) {
        return new GridLayoutFactory(composite);
    }

    /** The composite laid out by this factory, to build parts in. */
    @NotNull
    public Composite getLayout() {
        return composite;
    }

    @NotNull
    Composite getComposite() {
        return composite;
    }
}
