package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action on the selection of its context: shown and enabled as the subclass decides, moving the selected items when run.
 */
public abstract class AbstractMoveAction<C> extends Command {
    @NotNull
    private final C context;
    private boolean disposed;

    protected AbstractMoveAction(@NotNull C context) {
        this.context = context;
    }

    @NotNull
    protected C getContext() {
        return context;
    }

    /** Brings the enabled state in line with the context; call it once the subclass is set up. */
    public void initialize() {
        setEnabled(!disposed && canEnable(context));
    }

    protected boolean canShow(@NotNull C context) {
        return true;
    }

    protected boolean canEnable(@NotNull C context) {
        return true;
    }

    protected abstract void moveSelected(@NotNull C context);

    @Override
    protected boolean isAvailable() {
        return !disposed && canEnable(context);
    }

    @Override
    public boolean isVisible() {
        return !disposed && canShow(context);
    }

    @Override
    protected void execute() {
        if (canEnable(context)) {
            moveSelected(context);
        }
    }

    public void close() {
        dispose();
    }

    public void dispose() {
        disposed = true;
        setEnabled(false);
    }
}
