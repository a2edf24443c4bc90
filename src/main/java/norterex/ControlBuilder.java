package norterex;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Builds the content of a panel in one composite, one part below the other; the parts are enabled while the state says
 * the panel can show something.
 */
public final class ControlBuilder {
    @NotNull
    private final Composite parent;
    @NotNull
    private final Supplier<Boolean> state;

    public ControlBuilder(@NotNull Composite parent, @NotNull Supplier<Boolean> state) {
        this.parent = new Composite(parent, SWT.NONE);
        this.state = state;
    }

    @NotNull
    public Composite getParent() {
        return parent;
    }

    @NotNull
    public TreeView add(@NotNull TreeView view) {
        view.create(parent).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return view;
    }

    @NotNull
    public LfsProblemPanel add(@NotNull LfsProblemPanel panel) {
        panel.create(parent).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return panel;
    }

    /** Finishes the content laid out by the factory and returns it. */
    @NotNull
    public Control add(@NotNull GridLayoutFactory factory) {
        factory.getComposite().layout(true);
        parent.setEnabled(Boolean.TRUE.equals(state.get()));
        return parent;
    }
}
